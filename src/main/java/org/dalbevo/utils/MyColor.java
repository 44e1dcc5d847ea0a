package org.dalbevo.utils;

import java.awt.Color;

public class MyColor {
	// alternate row striping of tables
	public static final Color myLIGHTBLUE = new Color(225, 235, 250);
}
