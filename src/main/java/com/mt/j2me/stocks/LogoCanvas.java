/*
 * Canvas that ignores its Login argument and paints a blue square outline at the top-left corner.
 */
package com.mt.j2me.stocks;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class LogoCanvas extends Canvas {
    LogoCanvas(Login l){}
    public final void paint(Graphics g) {
        g.setColor(0,0,255);
        g.drawRect(0,0,20,20);
    }
}
