/*
 * Declares one factory method that builds a SessionFile from contents, an int type and an EnumMap
 * of options.
 */
package ixtevan;

import java.util.EnumMap;

import sessionfile.SessionFile;

public interface SessionFileFactory {
    SessionFile create(String contents, int type, EnumMap options);
}
