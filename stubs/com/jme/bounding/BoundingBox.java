/*
 * Stand-in for jME 1.0's BoundingBox (see README.md): bounds are GL culling work, which the
 * stand-in renderer does not do.
 */
package com.jme.bounding;

public class BoundingBox {
}
