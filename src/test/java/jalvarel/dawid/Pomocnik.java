/*
 * Starts the program once, then answers its modal windows from a Swing timer. Every 50 ms
 * odpowiedz records the text of each shown JOptionPane and closes it, and gives each JFileChooser
 * the next queued answer. menu clears both shared collections, queues the answers and clicks a
 * menu item on the event thread. It returns a future that completes when the handler returns, and
 * czekaj waits for that future for up to 30 seconds.
 */
package jalvarel.dawid;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
  *  Uruchamia program jak JalvarelDawid.main i odpowiada na jego okna wyboru pliku i komunikaty
  */
final class Pomocnik {

	/** Kolejne odpowiedzi: File dla okna wyboru (inna wartość je anuluje), Integer dla pytania */
	static final Queue<Object> odpowiedzi = new ConcurrentLinkedQueue<>();
	/** Treść pokazanych komunikatów */
	static final List<String> komunikaty = new CopyOnWriteArrayList<>();
	private static Okno okno;

	/** Okno programu, przy pierwszym wywołaniu uruchomione przez JalvarelDawid.main */
	static synchronized Okno okno() throws Exception {
		if(okno == null) {
			// main returns nothing, so the Okno it creates is found afterwards among all frames.
			SwingUtilities.invokeAndWait(() -> JalvarelDawid.main(new String[0]));
			for(Frame f : Frame.getFrames())
				if(f instanceof Okno)
					okno = (Okno) f;
			// The timer fires on the event thread; a modal dialog keeps pumping events, so the
			// timer still reaches windows opened inside a running handler.
			new Timer(50, e -> odpowiedz()).start();
		}
		return okno;
	}

	private static void odpowiedz() {
		for(Window w : Window.getWindows()) {
			if(!(w instanceof JDialog) || !w.isShowing())
				continue;
			JOptionPane pane = znajdz(w, JOptionPane.class);
			if(pane != null) {
				komunikaty.add(String.valueOf(pane.getMessage()));
				// An Integer at the head of the queue becomes the pane's answer; otherwise OK is
				// chosen and the queue is left for choosers.
				pane.setValue(odpowiedzi.peek() instanceof Integer ? odpowiedzi.poll() : JOptionPane.OK_OPTION);
			}
			JFileChooser chooser = znajdz(w, JFileChooser.class);
			if(chooser != null) {
				// Any non-File answer, including null from an empty queue, cancels the chooser.
				Object plik = odpowiedzi.poll();
				if(plik instanceof File) {
					chooser.setSelectedFile((File) plik);
					chooser.approveSelection();
				} else
					chooser.cancelSelection();
			}
		}
	}

	/** Klika pozycję menu o podanej nazwie w wątku Swinga; wynik kończy się razem z obsługą */
	static CompletableFuture<Void> menu(String nazwa, Object... odp) throws Exception {
		okno();
		odpowiedzi.clear();
		komunikaty.clear();
		// Answers are used in order, one per window, so they must be listed in the order in which
		// the handler opens windows.
		odpowiedzi.addAll(List.of(odp));
		JMenuItem item = null;
		for(JMenuItem i : wszystkie(okno.getJMenuBar(), JMenuItem.class))
			if(nazwa.equals(i.getText()))
				item = i;
		// When no item has that text, item stays null and kliknij throws NullPointerException
		// while building the method reference.
		return kliknij(item);
	}

	static CompletableFuture<Void> kliknij(AbstractButton przycisk) {
		// Using invokeLater as the executor runs doClick on the event thread without blocking the
		// caller, so a modal window opened by the click does not stall the test thread.
		return CompletableFuture.runAsync(przycisk::doClick, SwingUtilities::invokeLater);
	}

	static void czekaj(CompletableFuture<Void> wynik) throws Exception {
		wynik.get(30, TimeUnit.SECONDS);
	}

	static void naEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Czeka, aż pokaże się okno danego typu */
	static <T extends Window> T czekajNa(Class<T> typ) throws InterruptedException {
		// Polls up to 300 times at 50 ms intervals, about 15 seconds, before failing.
		for(int i = 0; i < 300; i++) {
			for(Window w : Window.getWindows())
				if(typ.isInstance(w) && w.isShowing())
					return typ.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("Nie pokazano " + typ.getSimpleName());
	}

	static <T> T znajdz(Container c, Class<T> typ) {
		List<T> lista = wszystkie(c, typ);
		return lista.isEmpty() ? null : lista.get(0);
	}

	/** Komponenty danego typu w kolejności dodania, także z podmenu */
	static <T> List<T> wszystkie(Container c, Class<T> typ) {
		List<T> lista = new ArrayList<>();
		// A JMenu keeps its items in a popup that only getMenuComponents reaches, so plain
		// getComponents would miss the menu items.
		Component[] dzieci = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
		for(Component d : dzieci) {
			if(typ.isInstance(d))
				lista.add(typ.cast(d));
			if(d instanceof Container)
				lista.addAll(wszystkie((Container) d, typ));
		}
		return lista;
	}

	static AbstractButton przycisk(Container c, String tekst) {
		for(AbstractButton b : wszystkie(c, AbstractButton.class))
			if(tekst.equals(b.getText()))
				return b;
		throw new AssertionError("Brak przycisku " + tekst);
	}

	/** Obraz z gładkimi przejściami i wzorem we wszystkich kanałach */
	static BufferedImage obrazTestowy(int szerokosc, int wysokosc) {
		BufferedImage obraz = new BufferedImage(szerokosc, wysokosc, BufferedImage.TYPE_INT_RGB);
		for(int x = 0; x < szerokosc; x++)
			for(int y = 0; y < wysokosc; y++) {
				int r = (int) (40 + x * 150 / szerokosc + 25 * Math.sin((2 * x - y) / 7.0));
				int g = (int) (60 + y * 140 / wysokosc + 25 * Math.cos((x + 3 * y) / 11.0));
				int b = (int) (128 + 90 * Math.sin((x + 2 * y) / 9.0));
				obraz.setRGB(x, y, Fje.jrgb(r, g, b));
			}
		return obraz;
	}

	static File zapiszPng(BufferedImage obraz, File plik) throws IOException {
		ImageIO.write(obraz, "png", plik);
		return plik;
	}

	/** Otwiera plik przez "Otwórz obraz" */
	static void otworz(File plik) throws Exception {
		czekaj(menu("Otwórz obraz", plik));
	}

	static int[] piksele(BufferedImage obraz) {
		int[] p = obraz.getRGB(0, 0, obraz.getWidth(), obraz.getHeight(), null, 0, obraz.getWidth());
		// Alpha is masked off so that images of different types are compared by colour only.
		for(int i = 0; i < p.length; i++)
			p[i] &= 0xFFFFFF;
		return p;
	}
}
