/*
 * Overlays a logo image onto the displayed image as a visible watermark, inside a modal dialog
 * with three sliders for vertical offset, horizontal offset and opacity. On construction, the
 * per-channel values of both images are copied once into arrays, then the logo is blended in at
 * offset zero and opacity 0.5. Each slider change calls Okno.przywrocObraz, reads all three
 * sliders and blends again from the stored copies into Obraz.image. Both Obraz.image and the
 * static image must be set before construction.
 */
package jalvarel.dawid;

import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
  *  Dialog modalny tworzący wyrazny znak wodny, bez zapowiedzi
  */
public class ZnakWodnyPrzestrzenny extends JDialog implements ChangeListener{

	/**
	  *  Bufor obrazka przechowujący logo
	  */
	public static BufferedImage image;
	
	/**
	 * Sizes are read once in field initializers, so a null Obraz.image or image makes construction
	 * throw.
	 */
	private int szerokoscObrazu = Obraz.image.getWidth();
	private int wysokoscObrazu = Obraz.image.getHeight();
	
	private int szerokoscZnaku = image.getWidth();
	private int wysokoscZnaku = image.getHeight();
	
	private final int margines=15, wysokoscSuwaka = 20;
	private int wysokoscDialog = 275;
	private final int szerokoscDialog = 400;
	/**
	 * These copies are filled in wczytajDane, and every blend reads from them rather than from
	 * Obraz.image, so earlier blends do not compound into later ones.
	 */
	private int [][] red = new int[szerokoscObrazu][wysokoscObrazu];
	private int [][] green = new int[szerokoscObrazu][wysokoscObrazu];
	private int [][] blue = new int[szerokoscObrazu][wysokoscObrazu];
	private int [][] redZnak = new int[szerokoscZnaku][wysokoscZnaku];
	private int [][] greenZnak = new int[szerokoscZnaku][wysokoscZnaku];
	private int [][] blueZnak = new int[szerokoscZnaku][wysokoscZnaku];
	/**
	 * Offsets run from minus to plus the image
	 * size, so the logo can slide partly or fully off the image.
	 */
	private JSlider wysokoscSlider = new JSlider(JSlider.VERTICAL, -wysokoscObrazu, wysokoscObrazu, 0);
	private JSlider szerokoscSlider = new JSlider(JSlider.HORIZONTAL, -szerokoscObrazu, szerokoscObrazu, 0);
	private JSlider alfaSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
	private JLabel wysokoscLabel = new JLabel("Wysokość");
	private JLabel szerokoscLabel = new JLabel("Szerokość");
	private JLabel alfaLabel = new JLabel("Alfa");
	private JPanel wysPan = new JPanel();
	private JPanel szerPan = new JPanel();
	private JPanel alfaPan = new JPanel();
	private SavePanel savePanel;
	private int przesunWysokosc=0, przesunSzerokosc=0;
	private double alfa = 0.5;
	
	/**
	  *  Konstruktor
	  * @param parent obiekt Okno, z którego jest wywoływany Dialog
	  */
	public ZnakWodnyPrzestrzenny(JFrame parent) {
		super(parent, "Znak wodny", true);
		setLayout(null);
		setSize(szerokoscDialog, wysokoscDialog);
		wysokoscSlider.setInverted(true);
		wysPan.setBounds(margines, margines, wysokoscSuwaka, wysokoscDialog-margines - wysokoscSuwaka);
		szerPan.setBounds(90, margines, 220, wysokoscSuwaka);
		alfaPan.setBounds(90, 50, 220, wysokoscSuwaka);
		wysPan.add(wysokoscSlider);
		szerPan.add(szerokoscSlider);
		alfaPan.add(alfaSlider);
		wysokoscSlider.addChangeListener(this);
		szerokoscSlider.addChangeListener(this);
		alfaSlider.addChangeListener(this);
		add(wysPan);
		add(szerPan);
		add(alfaPan);
		wysokoscLabel.setBounds(0,0,60,15);
		szerokoscLabel.setBounds(310,margines,75,wysokoscSuwaka);
		alfaLabel.setBounds(310,50,75,wysokoscSuwaka);
		add(wysokoscLabel);
		add(szerokoscLabel);
		add(alfaLabel);
		savePanel = new SavePanel(this);
		add(savePanel);
		// With a dialog height of 275 this gives 137 - 20 = 117 for the save panel's top edge.
		int y = wysokoscDialog/2-wysokoscSuwaka;
		savePanel.setBounds(margines*4,y,280, wysokoscSuwaka);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				savePanel.anuluj();
			}
		});
		// Channels must be read before the first blend, which would otherwise mix the logo with
		// zeros.
		wczytajDane();
		wstawZnak();
		Okno.refresh();
	}

	@Override
	/**
	  *  Właściwa metoda przetwarzająca logo do właściwej postaci
	  */
	public void stateChanged(ChangeEvent ce) {
		Okno.przywrocObraz();
		przesunWysokosc = wysokoscSlider.getValue();
		przesunSzerokosc = szerokoscSlider.getValue();
		// Dividing by 100. gives a double, so a slider value of 75 becomes 0.75 instead of 0 from
		// integer division.
		alfa = alfaSlider.getValue()/100.;
		wstawZnak();
		Okno.refresh();
		Okno.panel.repaint();
	}

	/**
	  * Metoda nakładająca na obrazek logo z uwzględnieniem przesunięcia
	  */
	private void wstawZnak(){
		for(int x=0; x < szerokoscZnaku; x++){
			for(int y=0; y < wysokoscZnaku;  y++){
				// Logo pixel (x, y) lands at the shifted position; with a horizontal offset of
				// -10, x = 5 maps to -5 and the check below skips it.
				int x1 = x + przesunSzerokosc;
				int y1 = y + przesunWysokosc;
				if(x1 < szerokoscObrazu && y1 < wysokoscObrazu && x1 >= 0  && y1 >= 0){
					// This is a linear mix truncated by the cast: alfa 0.5, image 200 and logo 100
					// give 150; alfa 0 keeps the image and alfa 1 shows only the logo.
					int r = (int)((1-alfa)*red[x1][y1] + redZnak[x][y]*alfa);
					int g = (int)((1-alfa)*green[x1][y1] + greenZnak[x][y]*alfa);
					int b = (int)((1-alfa)*blue[x1][y1] + blueZnak[x][y]*alfa);
					int rgb = Fje.jrgb(r, g, b);
					Obraz.image.setRGB(x1, y1, rgb);
				}	
				
			}
		}
	}
	
	/**
	  *  Metoda pobierająca z bufora dane o pochodzących z obrazu i logo
	  */
	private void wczytajDane(){
		for(int x=0; x < szerokoscObrazu; x++){
			for(int y=0; y < wysokoscObrazu; y++){
				int rgb = Obraz.image.getRGB(x,y);
				// Alpha is decoded but only red, green and blue are kept, so transparency in the
				// logo does not affect the blend.
				Color color = new Color(rgb, true);
				red[x][y] = color.getRed();
				green[x][y] = color.getGreen();
				blue[x][y] = color.getBlue();
			}
		}
		for(int x=0; x < szerokoscZnaku; x++){
			for(int y=0; y < wysokoscZnaku; y++){
				int rgb = image.getRGB(x,y);
				Color color = new Color(rgb, true);
				redZnak[x][y] = color.getRed();
				greenZnak[x][y] = color.getGreen();
				blueZnak[x][y] = color.getBlue();
			}
		}
	}
}
