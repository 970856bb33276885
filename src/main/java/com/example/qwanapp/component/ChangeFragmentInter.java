/*
 * Callback for switching the shown fragment to a given position.
 */
package com.example.qwanapp.component;

public interface ChangeFragmentInter {
    void ChangeFragment(int position);
}
