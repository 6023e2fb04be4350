/*
 * Declares an empty class, which the AppsAdapter constructor takes as a parameter.
 */
package com.quamera.afterfocus.ui;

class EmptyArgs {}
