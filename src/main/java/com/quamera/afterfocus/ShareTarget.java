/*
 * Lists where a saved image goes: saved, shared or exported.
 */
package com.quamera.afterfocus;

enum ShareTarget {
    ForSave,
    ForShare,
    ForExport
}
