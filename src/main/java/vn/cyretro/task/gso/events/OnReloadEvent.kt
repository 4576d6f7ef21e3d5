/*
 * Declares a class with no fields or methods, so its instances carry no data.
 */
package vn.cyretro.task.gso.events

class OnReloadEvent
