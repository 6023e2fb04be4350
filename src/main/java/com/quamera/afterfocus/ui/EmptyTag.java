/*
 * Declares an empty class, which the ToolbarPanel constructor takes as a parameter.
 */
package com.quamera.afterfocus.ui;

class EmptyTag {}
