package tended.tended.utils;

import java.io.File;

/**
 * A wrapper class for used with the file from uri
 */
public class UriFile extends File {

    /**
     * Constructor that initializes the super class with file URI
     * @param file the file that needs to be parsed
     */
    public UriFile(File file) {
        // File.toURI is absolute, so this copy always holds an absolute path.
        super(file.toURI());
    }
}
