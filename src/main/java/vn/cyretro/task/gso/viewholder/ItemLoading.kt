/*
 * A stateless marker item that LoadingBinder draws as a loading row.
 */
package vn.cyretro.task.gso.viewholder

class ItemLoading
