/*
 * A combo box of strings that only adds a serial version id.
 */
package org.dalbevo.utils;

import javax.swing.JComboBox;

public class MyComboBox extends JComboBox<String> {
	private static final long serialVersionUID = 1L;
}
