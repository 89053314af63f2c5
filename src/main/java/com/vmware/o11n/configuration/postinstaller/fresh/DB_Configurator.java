/*
 * Removes the Orchestrator tables through the datasource that DatasourceConnectionUtil has saved,
 * so a subclass can run it before installing a schema. Each group of tables gets its own
 * connection with auto-commit on. A failure inside a group ends only that group, so later groups
 * are still tried.
 */
package com.vmware.o11n.configuration.postinstaller.fresh;

import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;

import com.vmware.o11n.configuration.postinstaller.PostInstallerMain;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only the shared drop step; a configurator calls dropOrchestratorSchema after it has saved
 * its own datasource information.
 */
public abstract class DB_Configurator {
	
	private static Logger log = LoggerFactory.getLogger(PostInstallerMain.class);
	
/**
 * Drops the Orchestrator tables so that the database is empty
 * before the schema gets installed.
 */
public void dropOrchestratorSchema() {		
	// tables are grouped so that dependent tables are dropped first
	String[][] tableGroups = {
			{"VMO_WorkflowTokenOperation"},
			{"VMO_ClusterMember"},
			{"VMO_VersionHistoryContent"},
			{"VMO_Policy", "VMO_PolicyTemplate", "VMO_PolicyContent",
					"VMO_ScriptModule", "VMO_ScriptModuleContent",
					"VMO_PolicyTemplateCategory", "VMO_ScriptModuleCategory",
					"VMO_HighKey", "VMO_LogEvent",
					"VMO_Workflow", "VMO_WorkflowContent",
					"VMO_WorkflowToken", "VMO_WorkflowTokenContent","VMO_WorkflowCategory",
					"VMO_ConfigCategory", "VMO_ConfigItem",
					"VMO_Task", "VMO_AccessRights", "VMO_WebView",
					"VMO_WebViewContent",
					"VMO_SubWorkflowToken", "VMO_SubWorkflowTokenContent",
					"VMO_Package", "VMO_PackageContent",
					"VMO_WorkflowInput", "VMO_WorkflowInputContent",
					"VMO_VersionHistory", "VMO_Keystore", "VMO_ContentSignature",
					"VMO_LicenseItem", "VMO_CustomProperty",
					"VMO_ResourceElementCategory", "VMO_ResourceElement", "VMO_ResourceElementContent",
					"VMO_ConfigElementCategory", "VMO_ConfigElement","VMO_ConfigElementContent",
					"VMO_AuthorizationElement","VMO_AuthorizationReference",
					"VMO_AuthToken","VMO_SessionToken"}
			
	};
	for (String[] tables : tableGroups) {
		DatasourceInformation dsInfo=null;
		Connection con=null;
		try {
			// The datasource is read again for every group. If it cannot be read, the whole drop
			// stops and no later group is touched.
			dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
		} catch (IOException e) {
			log.error(e.getMessage(),e);
			return;			
		}
		
		try {
			 DatasourceConnectionFromXmlFile dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);		
			 con = dsConnection.getConnection();
			 con.setAutoCommit(true);
			Statement st = con.createStatement();
			// Drops run in array order on one statement. The first failing drop, for instance on a
			// table that does not exist yet, throws and skips the rest of this group.
			for (String table : tables) {
				String statement = "drop table " + table;
				st.executeUpdate(statement);
			}
			con.close();
		} catch (Exception e) {
			// Any failure is treated as a database that does not hold these tables yet: the
			// connection is closed and the loop moves on to the next group.
			log.info("Fresh DB...");			
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e1) {
					log.error(e1.getMessage(), e1);					
				}								
			}
			continue;
		}
		
		
	}
}

 
}
