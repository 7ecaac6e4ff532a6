/*
 * Loading this class builds one CalcDoorTutorialDialog$Companion with a null argument.
 */
package com.brivinor.doors;

public final class DoorTutorialHolder {
    static {
        new CalcDoorTutorialDialog$Companion(null);
    }
}
