/*
 * Declares ViewProvider, an interface with no members.
 */
package app.view

interface ViewProvider {

}
