/*
 * Two-button bar for dialogs that edit Obraz.image. Zapisz makes the current working image the new
 * accepted imageOrigin; any other button rolls Obraz.image back to imageOrigin. Both paths then
 * refresh the panel and dispose the dialog.
 */
package jalvarel.dawid;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
  *  Panel z przyciskami zatwierdzającymi albo cofającymi zmiany dialogu
  */
public class SavePanel extends JPanel implements ActionListener {

	private JDialog dialog;
	private JButton zapiszButton = new JButton("Zapisz");
	private JButton anulujButton = new JButton("Anuluj");

	/**
	  *  Konstruktor
	  * @param dialog dialog zamykany przez przyciski
	  */
	public SavePanel(JDialog dialog) {
		this.dialog = dialog;
		setLayout(new GridLayout(1, 2, 10, 0));
		add(zapiszButton);
		add(anulujButton);
		zapiszButton.addActionListener(this);
		anulujButton.addActionListener(this);
	}

	public void actionPerformed(ActionEvent ae) {
		if(ae.getSource() == zapiszButton) {
			// Wynik staje się zaakceptowanym obrazem.
			Okno.imageOrigin = Okno.duplikujObraz(Obraz.image);
			Okno.refresh();
			dialog.dispose();
		} else
			anuluj();
	}

	/**
	  *  Cofa zmiany do ostatniego zaakceptowanego obrazu i zamyka dialog
	  */
	public void anuluj() {
		Okno.przywrocObraz();
		Okno.refresh();
		dialog.dispose();
	}
}
