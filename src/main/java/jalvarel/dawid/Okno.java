/*
 * Main window whose menu items all go to actionPerformed, which opens images and starts the
 * watermark and compression dialogs. It keeps two static images in step: imageOrigin holds the
 * last accepted picture, and Obraz.image holds a separate working copy that dialogs change.
 * przywrocObraz copies the origin back, and refresh resizes and repaints the shared panel. Opening
 * a file sets the path, the origin and the copy together, and only when the read succeeded.
 */
package jalvarel.dawid;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
  *  Główne okno programu z menu i panelem obrazu
  */
public class Okno extends JFrame implements ActionListener {

	/**
	  *  Panel wyświetlający Obraz.image
	  */
	public static Obraz panel = new Obraz();

	/**
	  *  Ostatni zaakceptowany obraz, do którego wraca przywrocObraz
	  */
	public static BufferedImage imageOrigin;

	private JMenuItem otworzItem = new JMenuItem("Otwórz obraz");
	private JMenuItem przestrzennyItem = new JMenuItem("Przestrzenny");
	private JMenuItem fourierWstawItem = new JMenuItem("Fourier - wstaw");
	private JMenuItem fourierSprawdzItem = new JMenuItem("Fourier - sprawdź");
	private JMenuItem kompresjaItem = new JMenuItem("Kompresja stratna");
	private JMenuItem dekompresjaItem = new JMenuItem("Dekompresja");

	/**
	  *  Konstruktor - buduje menu i panel obrazu
	  */
	public Okno() {
		super("Jalvarel Dawid");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(800, 600);
		JMenu plikMenu = new JMenu("Plik");
		plikMenu.add(otworzItem);
		JMenu znakMenu = new JMenu("Znak wodny");
		znakMenu.add(przestrzennyItem);
		znakMenu.add(fourierWstawItem);
		znakMenu.add(fourierSprawdzItem);
		JMenu kompresjaMenu = new JMenu("Kompresja");
		kompresjaMenu.add(kompresjaItem);
		kompresjaMenu.add(dekompresjaItem);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(plikMenu);
		menuBar.add(znakMenu);
		menuBar.add(kompresjaMenu);
		setJMenuBar(menuBar);
		for(JMenuItem item : new JMenuItem[] {otworzItem, przestrzennyItem, fourierWstawItem,
				fourierSprawdzItem, kompresjaItem, dekompresjaItem})
			item.addActionListener(this);
		add(new JScrollPane(panel));
	}

	/**
	  *  Obsługa pozycji menu
	  */
	public void actionPerformed(ActionEvent ae) {
		Object evt = ae.getSource();
		try {
			if(evt == otworzItem) {
				File plik = wybierzPlik();
				BufferedImage obraz = wczytajObraz(plik);
				// Nieudany odczyt zostawia obecny obraz i ścieżkę.
				if(obraz != null) {
					Obraz.imagePath = plik.getPath();
					imageOrigin = obraz;
					// The displayed image is a copy, so edits made in dialogs leave imageOrigin
					// intact for cancelling.
					Obraz.image = duplikujObraz(imageOrigin);
					refresh();
				}
			} else if(evt == przestrzennyItem) {
				// A cancelled chooser or an unreadable logo returns null here, and then no dialog
				// opens.
				BufferedImage logo = wczytajObraz(wybierzPlik());
				if(logo != null) {
					ZnakWodnyPrzestrzenny.image = logo;
					new ZnakWodnyPrzestrzenny(this).setVisible(true);
				}
			} else if(evt == fourierWstawItem) {
				new ZnakWodnyFourier(this, ZnakWodnyFourier.WSTAW).setVisible(true);
			} else if(evt == fourierSprawdzItem) {
				File plik = wybierzPlik();
				if(plik != null) {
					ZnakWodnyFourier.pathZnak = plik.getPath();
					// Sprawdzenie i jego komunikaty odbywają się w konstruktorze.
					new ZnakWodnyFourier(this, ZnakWodnyFourier.SPRAWDZ);
				}
			} else if(evt == kompresjaItem) {
				new KompresjaStratna(this, KompresjaStratna.KOMPRESJA).setVisible(true);
			} else if(evt == dekompresjaItem) {
				File plik = wybierzPlik();
				if(plik != null) {
					// The path is set before the dialog is built, so it still points at the chosen
					// file even when decompression does not finish.
					Obraz.imagePath = plik.getPath();
					KompresjaStratna dekompresja = new KompresjaStratna(this, KompresjaStratna.DEKOMPRESJA);
					// Odkodowany obraz staje się zaakceptowanym, zamiast pustego z przygotujPanel.
					if(dekompresja.checkGotowe()) {
						imageOrigin = duplikujObraz(Obraz.image);
						refresh();
					}
				}
			}
		} catch(IOException e) {
			JOptionPane.showMessageDialog(null, "Pojawił się błąd IOException :(", "Błąd", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	  *  Wybór pliku; null, gdy wybór anulowano
	  */
	private File wybierzPlik() {
		JFileChooser chooser = new JFileChooser();
		if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			return chooser.getSelectedFile();
		return null;
	}

	/**
	  *  Odczyt obrazu z pliku; null (po komunikacie o błędzie) gdy plik nie jest obrazem
	  */
	private BufferedImage wczytajObraz(File plik) {
		if(plik == null)
			return null;
		try {
			// ImageIO.read returns null instead of throwing when no reader recognises the file, so
			// both cases end in the same message.
			BufferedImage obraz = ImageIO.read(plik);
			if(obraz != null)
				return obraz;
		} catch(IOException e) {
			// Komunikat jak przy pliku, który nie jest obrazem.
		}
		JOptionPane.showMessageDialog(null, "Odczyt pliku nie powiódł się :(", "Błąd", JOptionPane.ERROR_MESSAGE);
		return null;
	}

	/**
	  *  Pokazuje aktualny Obraz.image - panel przyjmuje jego wymiar
	  */
	public static void refresh() {
		// The preferred size lets the enclosing JScrollPane show scroll bars for an image larger
		// than the window; Obraz.image must not be null here.
		panel.setPreferredSize(new Dimension(Obraz.image.getWidth(), Obraz.image.getHeight()));
		panel.revalidate();
		panel.repaint();
	}

	/**
	  *  Wraca do ostatniego zaakceptowanego obrazu
	  */
	public static void przywrocObraz() {
		// imageOrigin must already be set, since duplikujObraz reads its size.
		Obraz.image = duplikujObraz(imageOrigin);
	}

	/**
	  *  Niezależna kopia obrazu typu TYPE_INT_RGB z tymi samymi pikselami
	  */
	public static BufferedImage duplikujObraz(BufferedImage obraz) {
		int szerokosc = obraz.getWidth(), wysokosc = obraz.getHeight();
		// TYPE_INT_RGB has no alpha, so the copy is always opaque, whatever the type of the
		// source.
		BufferedImage kopia = new BufferedImage(szerokosc, wysokosc, BufferedImage.TYPE_INT_RGB);
		// Pixels pass through one int array of width*height ARGB values (a 30x20 image gives 600),
		// so the copy shares no raster with the source.
		kopia.setRGB(0, 0, szerokosc, wysokosc, obraz.getRGB(0, 0, szerokosc, wysokosc, null, 0, szerokosc), 0, szerokosc);
		return kopia;
	}
}
