package org.dalbevo.utils.balloontip;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.EdgedBalloonStyle;
import net.java.balloontip.utils.ToolTipUtils;

public class MyBalloonTipFactory {

	/**
	 * Shows the text in a balloon below the middle of the component while the mouse rests on it.
	 */
	public static void setToolTipBottomCenter(JComponent component, String text) {
		// 15 and 10 are the balloon's horizontal and vertical offsets in pixels; false leaves out
		// a close button.
		BalloonTip tip = new BalloonTip(component, new JLabel(text), new EdgedBalloonStyle(Color.WHITE, Color.GRAY),
				BalloonTip.Orientation.LEFT_BELOW, BalloonTip.AttachLocation.SOUTH, 15, 10, false);
		// Shows after 500 ms of rest and hides after 5000 ms.
		ToolTipUtils.balloonToToolTip(tip, 500, 5000);
	}
}
