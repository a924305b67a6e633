package com.miretra.lang.java.model;

import com.miretra.lang.java.classfile.ClassFileSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for all Class file loaders.
 */
public abstract class ClassFileLoader {

    /**
     * Loads the specified input stream as a class file.
     *
     * @param in the input stream
     * @return the loaded data
     * @throws IOException if a read error occurs
     */
    public abstract ClassInfo load(InputStream in, String sourceLabel)
            throws ClassFileException, IOException;


    /**
     * Loads the specified class file source.
     *
     * @param source the class file source
     * @return the loaded data
     * @throws IOException if a read error occurs
     */
    public final ClassInfo loadSource(ClassFileSource source)
            throws ClassFileException, IOException {
        // The stream is opened here and handed to load, and closing it is up to load. The source's
        // toString becomes the label.
        return load(source.openStream(), source.toString());
    }

}
