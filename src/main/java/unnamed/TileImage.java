/*
 * Treats an image as a grid of equal cells, cut by integer division so leftover edge pixels go
 * unused. It draws single cells, or decimal numbers whose digit glyphs sit in column 0, one row
 * per digit.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileImage {
	public Image image;
	public int columns;
	public int rows;
	public int cellWidth;
	public int cellHeight;

	public TileImage(String path, int cellW, int cellH) {
		try {
			cellWidth = cellW;
			cellHeight = cellH;
			image = Image.createImage(path);
			columns = image.getWidth() / cellWidth;
			rows = image.getHeight() / cellHeight;
		} catch (IOException e) {
		}
	}

	public void drawCell(Graphics g, int x, int y, int column, int row) {
		CardGame.drawClipped(g, image, x, y, column * cellWidth, row * cellHeight, cellWidth, cellHeight);
	}

	public void drawNumber(Graphics g, int number, int digitCount, int x, int y, int anchor, boolean padLeft, int spacing) {
		int remaining;

		// Draws digits from least significant leftward, ending left of x. With padLeft false all
		// digitCount digits are drawn, so 42 in 4 digits shows 0042, while padLeft true stops
		// after 42; higher digits beyond digitCount are dropped.
		if (anchor == 24) {
			// Right-align
			int posX = x - cellWidth - spacing;
			for (int i = 0; i < digitCount; i++) {
				remaining = number % 10;
				number = (number - remaining) / 10;
				CardGame.drawClipped(g, image, posX, y, 0, remaining * cellHeight, cellWidth, cellHeight);
				posX = posX - cellWidth - spacing;
				if (number == 0 && padLeft) {
					break;
				}
			}
		}

		if (anchor == 20) {
			// Left-align
			int power = 10;
			int numDigits = 1;
			while (power <= number) {
				power *= 10;
				numDigits++;
			}

			// 305 counts 3 digits, so drawing starts two cells right of x and moves left, leaving
			// the number starting at x.
			int posX = x + (numDigits - 1) * (cellWidth + spacing);
			for (int i = 0; i < numDigits; i++) {
				remaining = number % 10;
				number = (number - remaining) / 10;
				CardGame.drawClipped(g, image, posX, y, 0, remaining * cellHeight, cellWidth, cellHeight);
				posX = posX - cellWidth - spacing;
				if (number == 0) {
					break;
				}
			}
		}
	}

}
