/*
 * Stand-in for the MD5 loader library's Animation (see README.md).
 */
package model.animation;

public abstract class Animation {
}
