/*
 * An empty interface; TogglePreference keeps a field of this type.
 */
package garrotor.bln.control.pro.gui;

public interface ToggleClickListener {
}
