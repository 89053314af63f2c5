/*
 * Wraps option text in a java.io.File without checking that the path exists; a null value gives
 * null rather than a File.
 */
package com.vmware.o11n.configuration.postinstaller.cli.converter;

import com.beust.jcommander.IStringConverter;

import java.io.File;

public class FileConverter implements IStringConverter<File> {

    @Override
    public File convert(String value) {
        if (value != null) {
            return new File(value);
        }
        return null;
    }

}
