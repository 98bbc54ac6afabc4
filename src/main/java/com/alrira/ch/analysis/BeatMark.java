/*
 * Two-valued beat marker, O or X, with no fields or methods.
 */
package com.alrira.ch.analysis;

enum BeatMark {
    O, X
}
