/*
 * Lets a grid show or hide the delete buttons of its visible cells.
 */
package org.askerov.dynamicgrid;

public interface DeleteableGrid {
    void showDeleteBtn();
    void hideDeleteBtn();
}
