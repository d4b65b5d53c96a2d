/*
 * Stand-in for jME 1.0's InputActionEvent (see README.md).
 */
package com.jme.input.action;

public class InputActionEvent {
}
