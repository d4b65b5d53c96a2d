/*
 * Stand-in for the MD5 loader library's Model (see README.md): what MD5MeshReader reads.
 */
package model;

public abstract class Model {
}
