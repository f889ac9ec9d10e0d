/*
 * Swing panel that paints the static Obraz.image at the top-left corner; the image and the last
 * opened path are static fields shared by the whole program.
 */
package jalvarel.dawid;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
  *  Panel rysujący obraz, nad którym trwa praca
  */
public class Obraz extends JPanel {

	/**
	  *  Bufor obrazka przetwarzanego przez dialogi
	  */
	public static BufferedImage image;

	/**
	  *  Ścieżka ostatnio otwartego pliku (obraz albo .dawid)
	  */
	public static String imagePath;

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Przed otwarciem pierwszego pliku nie ma czego rysować.
		if(image != null)
			g.drawImage(image, 0, 0, null);
	}
}
