package jalvarel.dawid;

import edu.emory.mathcs.jtransforms.dct.DoubleDCT_2D;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Klasa obslugujaca dodawanie znaku wodnego metoda fourierowska
 * oraz sprawdzanie oznakowania
 */
public class ZnakWodnyFourier extends JDialog implements ChangeListener, ActionListener {

    /**
     * Stala oznaczajaca operacje wstawiania
     */
    public static final int WSTAW = 0;

    /**
     * Stala oznaczajaca operacje sprawdzania oznakowania
     */
    public static final int SPRAWDZ = 1;

    /**
     * Szerokosc przetwarzanego obrazu
     */
    private int szerokoscObrazu = Obraz.image.getWidth();

    /**
     * Wysokosc przetwarzanego obrazu
     */
    private int wysokoscObrazu = Obraz.image.getHeight();

    /**
     * Typ operacji do wykonania
     */
    private int type; // 0 - wstawianie zn.wodnego, 1 - sprawdzanie



    /**
     * Suwak zmiany parametru alfa
     */
    private JSlider alfaSlider;

    /**
     * Suwak zmiany parametru k
     */
    private JSlider kSlider;

    /**
     * Napis skojarzony z parametrem alfa
     */
    private String alfaText;

    /**
     * Napis skojarzony z parametrem k
     */
    private String kText;

    /**
     * Wartosc sterujaca parametrem alfa
     */
    private float alfaValue = 50;

    /**
     * Wartosc sterujaca parametrem k
     */
    private int kValue = 50;

    /**
     * Etykieta pokazujaca wartosc parametru alfa
     */
    private JLabel alfaLabel;

    /**
     * Etykieta pokazujaca wartosc parametru k
     */
    private JLabel kLabel;

    /**
     * Obiekt obslugujacy transformacje DCT obrazu
     */
    private DoubleDCT_2D DCT = new DoubleDCT_2D(szerokoscObrazu, wysokoscObrazu);

    /**
     * Wartosci kanalu czerwonego obrazu
     */
    private int[][] red = new int[szerokoscObrazu][wysokoscObrazu];

    /**
     * Wartosci kanalu zielonego obrazu
     */
    private int[][] green = new int[szerokoscObrazu][wysokoscObrazu];

    /**
     * Wartosci kanalu niebieskiego obrazu
     */
    private int[][] blue = new int[szerokoscObrazu][wysokoscObrazu];

    /**
     * Tablica przechowywujaca wartosci z macierzy DCT obrazu dla kolejnych kanalów
     */
    private double[][] Ired = new double[szerokoscObrazu][wysokoscObrazu];

    /**
     * Tablica przechowywujaca wartosci z macierzy DCT obrazu dla kolejnych kanalów
     */
    private double[][] Igreen = new double[szerokoscObrazu][wysokoscObrazu];

    /**
     * Tablica przechowywujaca wartosci z macierzy DCT obrazu dla kolejnych kanalów
     */
    private double[][] Iblue = new double[szerokoscObrazu][wysokoscObrazu];

    /**
     * Liczba wspolczynnikow najwiekszych k
     */
    private int k = 1000;

    /**
     * Wspolczynnik alfa
     */
    private double alfa = 0.1;

    /**
     * Wygenerowany znak wodny
     */
    private double[] znakWodny;

    /**
     * Potencjalny znak wodny dla kanalu R
     */
    private double[] potencjalnyZnakWodnyR;

    /**
     * Potencjalny znak wodny dla kanalu G
     */
    private double[] potencjalnyZnakWodnyG;

    /**
     * Potencjalny znak wodny dla kanalu B
     */
    private double[] potencjalnyZnakWodnyB;

    /**
     * k najwiekszych wspolczynnikow dla kanalu R
     */
    private double[][] najwiekszeWspolczynnikiR;

    /**
     * k najwiekszych wspolczynnikow dla kanalu G
     */
    private double[][] najwiekszeWspolczynnikiG;

    /**
     * k najwiekszych wspolczynnikow dla kanalu B
     */
    private double[][] najwiekszeWspolczynnikiB;

    /**
     * Wspolczynniki do sprawdzenia z kanalu R
     */
    private double[][] wspolczynnikiDoSprawdzeniaR;

    /**
     * Wspolczynniki do sprawdzenia z kanalu G
     */
    private double[][] wspolczynnikiDoSprawdzeniaG;

    /**
     * Wspolczynniki do sprawdzenia z kanalu B
     */
    private double[][] wspolczynnikiDoSprawdzeniaB;

    /**
     * Przycisk z podstawowym poleceniem do wykonania
     */
    private JButton znakujButton = new JButton("Znakuj");

    /**
     * srednia wartosc znaku wodnego, z ktorym korelowany jest kanal R
     */
    private double sredniaNajwiekszyR = 0;

    /**
     * srednia wartosc znaku wodnego, z ktorym korelowany jest kanal G
     */
    private double sredniaNajwiekszyG = 0;

    /**
     * srednia wartosc znaku wodnego, z ktorym korelowany jest kanal B
     */
    private double sredniaNajwiekszyB = 0;

    /**
     * srednia wartosc potencjalnego znaku wodnego dla kanalu R
     */
    private double sredniaDoSprawdzeniaR = 0;

    /**
     * srednia wartosc potencjalnego znaku wodnego dla kanalu G
     */
    private double sredniaDoSprawdzeniaG = 0;

    /**
     * srednia wartosc potencjalnego znaku wodnego dla kanalu B
     */
    private double sredniaDoSprawdzeniaB = 0;

    /**
     * Zmienna pomocnicza stosowana przy wlaczaniu nasluchujacych obiektow w GUI
     */
    private boolean wywolanoKonstruktor = false;

    /**
     * Sciezka do pliku ze znakiem wodnym
     */
    public static String pathZnak;

    /**
     * Współczynnik korelacji znaku
     */
    private double gamma;

    /**
     * Flaga informująca o tym czy obraz do sprawdzenia ma takie same wymiary co ten na którym osadzono znak wodny
     */
    private boolean blad = false;

    /**
     * Tworzy okno wstawiania znaku wodnego albo od razu sprawdza oznakowanie, zaleznie od typu
     */
    public ZnakWodnyFourier(JFrame parent, int type) {
        // The dialog is not modal.
        super(parent, "Znak wodny Fourier", false);

        this.type = type;

        if(type == WSTAW){
            setSize(300, 200);
            setLayout(new GridLayout(5, 1, 10, 10));

            alfaSlider = new JSlider(JSlider.HORIZONTAL,1,10,1);
            kSlider = new JSlider(JSlider.HORIZONTAL,1,2000,1000);

            alfaText = "alfa = ";
            kText = "k = ";
            // Slider positions 0 to 10 are shown as tenths, so position 3 displays alfa = 0.3.
            alfaValue = (float)(alfaSlider.getValue() / 10.0);
            kValue = kSlider.getValue();
            alfaLabel = new JLabel(alfaText + alfaValue);
            alfaLabel.setHorizontalAlignment(SwingConstants.CENTER);
            kLabel = new JLabel(kText + kValue);
            kLabel.setHorizontalAlignment(SwingConstants.CENTER);
            add(alfaLabel);
            add(alfaSlider);
            add(kLabel);
            add(kSlider);

            alfaSlider.addChangeListener(this);
            kSlider.addChangeListener(this);
            add(znakujButton);
            znakujButton.addActionListener(this);

            // The channels and their DCT are computed once, when the dialog opens, from the image
            // loaded at that moment.
            wczytajDane();
            DCTTransformKanaly();
        } else if(type == SPRAWDZ){
            // In check mode all the work, including its message boxes, happens inside the
            // constructor, and no controls are added.
            weryfikuj();
        }

        wywolanoKonstruktor = true;
    }

    /**
     * Metoda obsługująca zdarzenia na przyciskach
     * @param ae
     */
    public void actionPerformed(ActionEvent ae){
        // Events are ignored until the constructor has finished.
        if(wywolanoKonstruktor){
            if(ae.getSource() == znakujButton){
                znakuj();
            }
        }
    }

    /**
     * Metoda przechwytująca zdarzenia suwaków
     * @param ce
     */
    public void stateChanged(ChangeEvent ce){
        // The sliders exist only in insert mode.
        if(wywolanoKonstruktor && type == WSTAW){
            alfaValue = (float)(alfaSlider.getValue() / 10.0);
            alfaLabel.setText(alfaText + (alfaValue));
            kValue = kSlider.getValue();
            kLabel.setText(kText + (kValue));
            alfa = alfaValue;
            k = kValue;
        }
    }

    /**
     * Metoda koordynująca operacje potrzebne do oznakowanie obrazu
     */
    private void znakuj(){
        Okno.przywrocObraz();
        // The order matters. The table is taken from the unmarked coefficients, the mark is then
        // written into the DCT arrays, and only after that are they inverted and written to the
        // image. These arrays were filled once, when the dialog opened.
        setNajwiekszeWspolczynniki();
        generujZnakWodny();
        osadzZnakWodny();
        DCTiTransformKanaly();
        zastosujZmiany();

        // Okno.imageOrigin is replaced by a copy of the marked image.
        Okno.imageOrigin = Okno.duplikujObraz(Obraz.image);
        Okno.refresh();

        // Written after embedding, because the file needs the generated watermark and the
        // positions chosen for it.
        wygenerujPlikZnak();

        JOptionPane.showMessageDialog(null, "Obraz został oznakowany.\nZnak wodny znajduje się w tym samym folderze co zdjęcie.", "Info", JOptionPane.INFORMATION_MESSAGE);

        int wybor = JOptionPane.showConfirmDialog(null, "Czy chcesz zapisać obraz ze znakiem wodnym?");
        if(wybor == JOptionPane.OK_OPTION){
            try {
                // The image path must contain a dot. Without one, lastIndexOf returns -1 and
                // substring throws.
                String fileName = Obraz.imagePath.substring(0,Obraz.imagePath.lastIndexOf('.'));
                File outputfile = new File(fileName+"_znak.png");
                ImageIO.write(Obraz.image, "png", outputfile);
            }
            catch (IOException e) {
                JOptionPane.showMessageDialog(null, "Zapis pliku nie powiódł się :(", "Błąd", JOptionPane.ERROR_MESSAGE);
            }
        }
        dispose();
    }

    /**
     * Metoda wyciagajaca dane obrazu do operacji na macierzach
     */
    private void wczytajDane() {
        for(int x = 0; x < szerokoscObrazu; x++){
            for(int y = 0; y < wysokoscObrazu; y++){
                int rgb = Obraz.image.getRGB(x,y);
                Color color = new Color(rgb, true);
                red[x][y] = color.getRed();
                green[x][y] = color.getGreen();
                blue[x][y] = color.getBlue();
            }
        }
    }

    /**
     * Metoda wykonujaca transformacje DCT obrazu
     */
    private void DCTTransformKanaly(){
        kopiujKanaly();
        // Passing true to both forward and inverse scales the pair so that the inverse returns the
        // values the forward step started from. The transform was built for width by height,
        // matching the [x][y] layout of these arrays.
        DCT.forward(Ired, true);
        DCT.forward(Igreen, true);
        DCT.forward(Iblue, true);
    }

    /**
     * metoda wykonujaca transformacje odwrotna DCT obrazu
     */
    private void DCTiTransformKanaly(){
        DCT.inverse(Ired, true);
        DCT.inverse(Igreen, true);
        DCT.inverse(Iblue, true);
    }

    /**
     * Metoda kopiujaca kanaly z wyjsciowych tablic red, green, blue
     */
    private void kopiujKanaly(){
        // The transform works in place, so the integer channels are copied into the double arrays
        // first and stay untouched.
        for(int x =0; x < szerokoscObrazu; x++)
            for(int y = 0; y < wysokoscObrazu; y++){
                Ired[x][y] = red[x][y];
                Igreen[x][y] = green[x][y];
                Iblue[x][y] = blue[x][y];
            }
    }

    /**
     * Metoda wyznaczajaca najwieksze wspolczynniki transformacji DCT dla poszczegolnych kanalow i zapisuje je do tablic
     * najwiekszeWspolczynniki
     */
    private void setNajwiekszeWspolczynniki() {
        // inicjowanie tablicy najwiekszeWspolczynniki
        initTableNajwiekszeWspolczynniki();
        // algorytm wyszukiwania najwiekszych wspolczynnikow
        for(int x = 0; x < szerokoscObrazu; x++){
            for(int y = 0; y < wysokoscObrazu; y++){
                // Slot 0 holds the smallest magnitude kept so far, so a coefficient is offered to
                // the table only when its magnitude exceeds it. While the table still holds 0.0 in
                // slot 0, any nonzero coefficient passes this test.
                if(Math.abs(Ired[x][y]) > Math.abs(najwiekszeWspolczynnikiR[0][0]))
                    dodajDoNajwiekszeWspolczynniki(Ired[x][y], x, y, 0);
                if(Math.abs(Igreen[x][y]) > Math.abs(najwiekszeWspolczynnikiG[0][0]))
                    dodajDoNajwiekszeWspolczynniki(Igreen[x][y], x, y, 1);
                if(Math.abs(Iblue[x][y]) > Math.abs(najwiekszeWspolczynnikiB[0][0]))
                    dodajDoNajwiekszeWspolczynniki(Iblue[x][y], x, y, 2);
            }
        }
    }

    /**
     * metoda inicjujaca tablice najwiekszeWspolczynniki
     */
    private void initTableNajwiekszeWspolczynniki(){
        // Each row holds a value, x and y. Rows of 0.0 mark free slots, and the search relies on
        // 0.0 as its starting floor.
        najwiekszeWspolczynnikiR = new double[k][3];
        najwiekszeWspolczynnikiG = new double[k][3];
        najwiekszeWspolczynnikiB = new double[k][3];
        for(int i = 0; i < k; i++)
            for(int j = 0; j < 3; j++){
                najwiekszeWspolczynnikiR[i][j] = 0.0;
                najwiekszeWspolczynnikiG[i][j] = 0.0;
                najwiekszeWspolczynnikiB[i][j] = 0.0;
            }
    }

    /**
     * metoda dodajaca do tablicy najwiekszeWspolczynniki
     * @param value wspolczynnik ktory nalezy dodac do tabeli
     * @param x pozycja x tego wspolczynnika
     * @param y pozycja y tego wspolczynika
     * @param color parametr okreslajacy ktory kanal jest aktualnie wykonywany
     */
    private void dodajDoNajwiekszeWspolczynniki(double value, int x, int y, int color){
        int index = 0;
        // All three tables have k rows, so the R length serves for every channel.
        int tabLen = najwiekszeWspolczynnikiR.length;

        if(color == 0){ // RED
            index = tabLen;
            // Finds where the new entry goes in the table. The table is kept in ascending order of
            // magnitude, with slot 0 holding the smallest. index becomes the first slot, counting
            // from 1, whose magnitude exceeds |value|, or tabLen when no slot does. Example:
            // with k = 4, a table of 1, 3, 5, 7 and value 4, slot 2 holds 5, so index = 2.
            for(int i = 1; i < tabLen; i++){
                if(Math.abs(najwiekszeWspolczynnikiR[i][0]) > (Math.abs(value))){
                    index = i;
                    i = tabLen;
                } else if (i == tabLen - 1)
                    index = tabLen;
            }

            // Moves the entries below the insertion point down one slot, which drops the old value
            // in slot 0. A slot is not overwritten while its successor is still 0.0. Continuing
            // the example, slot 0 takes 3 and slot 1 then receives 4, giving 3, 4, 5, 7.
            for(int i = 0; i < index - 1; i++)
                if(najwiekszeWspolczynnikiR[i + 1][0] != 0.0){
                    najwiekszeWspolczynnikiR[i][0] = najwiekszeWspolczynnikiR[i+1][0];
                    najwiekszeWspolczynnikiR[i][1] = najwiekszeWspolczynnikiR[i+1][1];
                    najwiekszeWspolczynnikiR[i][2] = najwiekszeWspolczynnikiR[i+1][2];
                }

            // The signed coefficient is stored here, together with its x and y position.
            najwiekszeWspolczynnikiR[index - 1][0] = value;
            najwiekszeWspolczynnikiR[index - 1][1] = x;
            najwiekszeWspolczynnikiR[index - 1][2] = y;
        } else if (color == 1){ // GREEN
            index = tabLen;
            for(int i = 1; i < tabLen; i++){
                if(Math.abs(najwiekszeWspolczynnikiG[i][0]) > (Math.abs(value))){
                    index = i;
                    i = tabLen;
                } else if (i == tabLen - 1)
                    index = tabLen;
            }

            for(int i = 0; i < index - 1; i++)
                if(najwiekszeWspolczynnikiG[i + 1][0] != 0.0){
                    najwiekszeWspolczynnikiG[i][0] = najwiekszeWspolczynnikiG[i+1][0];
                    najwiekszeWspolczynnikiG[i][1] = najwiekszeWspolczynnikiG[i+1][1];
                    najwiekszeWspolczynnikiG[i][2] = najwiekszeWspolczynnikiG[i+1][2];
                }

            najwiekszeWspolczynnikiG[index - 1][0] = value;
            najwiekszeWspolczynnikiG[index - 1][1] = x;
            najwiekszeWspolczynnikiG[index - 1][2] = y;
        } else if (color == 2){ // BLUE
            index = tabLen;
            for(int i = 1; i < tabLen; i++){
                if(Math.abs(najwiekszeWspolczynnikiB[i][0]) > (Math.abs(value))){
                    index = i;
                    i = tabLen;
                } else if (i == tabLen - 1)
                    index = tabLen;
            }

            for(int i = 0; i < index - 1; i++)
                if(najwiekszeWspolczynnikiB[i + 1][0] != 0.0){
                    najwiekszeWspolczynnikiB[i][0] = najwiekszeWspolczynnikiB[i+1][0];
                    najwiekszeWspolczynnikiB[i][1] = najwiekszeWspolczynnikiB[i+1][1];
                    najwiekszeWspolczynnikiB[i][2] = najwiekszeWspolczynnikiB[i+1][2];
                }

            najwiekszeWspolczynnikiB[index - 1][0] = value;
            najwiekszeWspolczynnikiB[index - 1][1] = x;
            najwiekszeWspolczynnikiB[index - 1][2] = y;
        }
    }

    /**
     * metoda generujaca losowy ciag k wartosci znaku wodnego (rozklad normalny)
     */
    private void generujZnakWodny(){
        Random generator = new Random();
        // One sequence of k standard normal values is shared by all three channels.
        znakWodny = new double[k];
        for(int i = 0; i < k; i++)
            znakWodny[i] = generator.nextGaussian();
    }

    /**
     * metoda osadzajaca znak wodny w tablicach zawierajacych transformacje DCT poszczegolnych kanalow
     */
    private void osadzZnakWodny(){
        int x, y;
        for(int i = 0; i < najwiekszeWspolczynnikiR.length; i++){
            x = (int)najwiekszeWspolczynnikiR[i][1];
            y = (int)najwiekszeWspolczynnikiR[i][2];
            // The mark is applied by multiplication: c' = c * (1 + alfa * w). With c = 200, alfa =
            // 0.1 and w = 1.5 the coefficient becomes 230. Element i of the sequence is applied to
            // the i-th table entry of every channel.
            Ired[x][y] = Ired[x][y] * (1.0 + alfa * znakWodny[i]);
            x = (int)najwiekszeWspolczynnikiG[i][1];
            y = (int)najwiekszeWspolczynnikiG[i][2];
            Igreen[x][y] = Igreen[x][y] * (1.0 + alfa * znakWodny[i]);
            x = (int)najwiekszeWspolczynnikiB[i][1];
            y = (int)najwiekszeWspolczynnikiB[i][2];
            Iblue[x][y] = Iblue[x][y] * (1.0 + alfa * znakWodny[i]);
        }
    }

    /**
     * metoda wyliczajaca wartosci REDGREENBLUE obrazu na podstawie macierzy transformaty i naklada na Obraz.image
     */
    private void zastosujZmiany(){
        int r, g, b, rgb;
        for(int x = 0; x < szerokoscObrazu; x++)
            for(int y = 0; y < wysokoscObrazu; y++){
                // Rounded to the nearest integer before clamping, so 199.9999 comes back as 200.
                r = (int)Math.round(Ired[x][y]);
                g = (int)Math.round(Igreen[x][y]);
                b = (int)Math.round(Iblue[x][y]);

                // korekta do 0 - 255 zakresu
                r = Fje.obetnij256(r);
                g = Fje.obetnij256(g);
                b = Fje.obetnij256(b);

                rgb = Fje.jrgb(r,g,b);
                Obraz.image.setRGB(x, y, rgb);
            }
    }

    /**
     * metoda weryfikujaca oznakowanie obrazu na podstawie pliku ze znakiem wodnym
     */
    private void weryfikuj(){
        // -1 marks that no correlation has been computed yet; porownajZnakiWodne resets gamma to 0
        // before summing.
        gamma = -1.0;
        wczytajDane();
        DCTTransformKanaly();
        wyczytajPlikZnak();
        // A failed read has already shown its message and left the tables empty.
        if(najwiekszeWspolczynnikiR == null)
            return;
        // The stored positions must be read first, because this check compares them with the size
        // of this image.
        sprawdzCzyDobryWymiarObrazu();
        // blad is only ever set to true, and it starts as false in each new dialog.
        if(!blad) {
            pobierzZmienioneWartosci();
            wyznaczPotencjalnyZnakWodny();
            porownajZnakiWodne();
            // Any negative gamma is reported as a failed check, whether it is the unchanged -1
            // start value or a negative correlation.
            if (gamma < 0) {
                JOptionPane.showMessageDialog(null, "Sprawdzenie oznakowania obrazu nie powiodło się.", "Błąd", JOptionPane.ERROR_MESSAGE);
            } else {
                // Shows gamma as a percentage with two decimals: 0.98765 becomes 9876.5, rounds to
                // 9877 and prints as 98.77.
                double procent = gamma * 10000.0;
                procent = Math.round(procent);
                procent /= 100;
                JOptionPane.showMessageDialog(null,
                        "Wartość korelacji obrazu w stosunku do orginału wynosi:\n" + procent + "%",
                        "Info",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(null, "Sprawdzenie oznakowania obrazu nie powiodło się.\nWymiar obrazu przekazany do porównania jest różny od wymiaru zapisanego w znaku wodnym", "Błąd", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * metoda pobierajaca wszystkie wartosci tablic REDGREENBLUE znajdujace sie na polazeniach zmienionych wartosci dla znaku wodnego
     */
    private void pobierzZmienioneWartosci(){
        wspolczynnikiDoSprawdzeniaR = new double[k][3];
        wspolczynnikiDoSprawdzeniaG = new double[k][3];
        wspolczynnikiDoSprawdzeniaB = new double[k][3];
        int x,y;
        // Reads the checked image's coefficients at the positions stored in the file.
        for(int i = 0; i < najwiekszeWspolczynnikiR.length; i++){
            wspolczynnikiDoSprawdzeniaR[i][1] = najwiekszeWspolczynnikiR[i][1];
            x = (int)wspolczynnikiDoSprawdzeniaR[i][1];
            wspolczynnikiDoSprawdzeniaR[i][2] = najwiekszeWspolczynnikiR[i][2];
            y = (int)wspolczynnikiDoSprawdzeniaR[i][2];
            wspolczynnikiDoSprawdzeniaR[i][0] = (Ired[x][y]);

            wspolczynnikiDoSprawdzeniaG[i][1] = najwiekszeWspolczynnikiG[i][1];
            x = (int)wspolczynnikiDoSprawdzeniaG[i][1];
            wspolczynnikiDoSprawdzeniaG[i][2] = najwiekszeWspolczynnikiG[i][2];
            y = (int)wspolczynnikiDoSprawdzeniaG[i][2];
            wspolczynnikiDoSprawdzeniaG[i][0] = (Igreen[x][y]);

            wspolczynnikiDoSprawdzeniaB[i][1] = najwiekszeWspolczynnikiB[i][1];
            x = (int)wspolczynnikiDoSprawdzeniaB[i][1];
            wspolczynnikiDoSprawdzeniaB[i][2] = najwiekszeWspolczynnikiB[i][2];
            y = (int)wspolczynnikiDoSprawdzeniaB[i][2];
            wspolczynnikiDoSprawdzeniaB[i][0] = (Iblue[x][y]);
        }
    }

    /**
     * metoda wyliczajaca wartosc potencjalnego znaku wodnego
     */
    private void wyznaczPotencjalnyZnakWodny(){
        potencjalnyZnakWodnyR = new double[k];
        potencjalnyZnakWodnyG = new double[k];
        potencjalnyZnakWodnyB = new double[k];

        for(int i = 0; i < wspolczynnikiDoSprawdzeniaR.length; i++){
            double c1 = najwiekszeWspolczynnikiR[i][0];
            double c2 = wspolczynnikiDoSprawdzeniaR[i][0];
            // The relative change of a coefficient estimates alfa * w; c1 = 200 and c2 = 230 give
            // 0.15.
            potencjalnyZnakWodnyR[i] = (c2 - c1) / c1;
            // These sums start from the field initializers and are never reset, so the means are
            // correct only on the first call per instance.
            sredniaNajwiekszyR += znakWodny[i];
            sredniaDoSprawdzeniaR += potencjalnyZnakWodnyR[i];
        }

        // k equals the number of rows here, because it was set from the file.
        sredniaNajwiekszyR /= k;
        sredniaDoSprawdzeniaR /= k;

        for(int i = 0; i < wspolczynnikiDoSprawdzeniaG.length; i++){
            double c1 = najwiekszeWspolczynnikiG[i][0];
            double c2 = wspolczynnikiDoSprawdzeniaG[i][0];
            potencjalnyZnakWodnyG[i] = (c2 - c1) / c1;
            sredniaNajwiekszyG += znakWodny[i];
            sredniaDoSprawdzeniaG += potencjalnyZnakWodnyG[i];
        }

        sredniaNajwiekszyG /= k;
        sredniaDoSprawdzeniaG /= k;

        for(int i = 0; i < wspolczynnikiDoSprawdzeniaB.length; i++){
            double c1 = najwiekszeWspolczynnikiB[i][0];
            double c2 = wspolczynnikiDoSprawdzeniaB[i][0];
            potencjalnyZnakWodnyB[i] = (c2 - c1) / c1;
            sredniaNajwiekszyB += znakWodny[i];
            sredniaDoSprawdzeniaB += potencjalnyZnakWodnyB[i];
        }

        sredniaNajwiekszyB /= k;
        sredniaDoSprawdzeniaB /= k;
    }

    /**
     * metoda wyznaczajaca dopasowanie znakow wodnych
     */
    private void porownajZnakiWodne(){
        // For each channel this is the Pearson correlation between the potential watermark read
        // from the checked image and the stored watermark, in the range -1 to 1. The three results
        // are summed and divided by three. A channel whose denominator is 0, or not a number
        // because a stored coefficient is 0, adds nothing.
        double czesc1, czesc2, mianownik, licznik, mianownik1, mianownik2;
        mianownik2 = 0;
        mianownik1 = 0;
        licznik = 0;
        gamma = 0;
        for(int i = 0; i < k; i++){
            czesc1 = potencjalnyZnakWodnyR[i] - sredniaDoSprawdzeniaR;
            czesc2 = znakWodny[i] - sredniaNajwiekszyR;
            licznik += (czesc1 * czesc2);
            mianownik1 += (czesc1 * czesc1);
            mianownik2 += (czesc2 * czesc2);
        }
        mianownik = Math.sqrt(mianownik1 * mianownik2);
        if(mianownik > 0)
            gamma += (licznik / mianownik);

        mianownik2 = 0;
        mianownik1 = 0;
        licznik = 0;
        for(int i = 0; i < k; i++){
            czesc1 = potencjalnyZnakWodnyG[i] - sredniaDoSprawdzeniaG;
            czesc2 = znakWodny[i] - sredniaNajwiekszyG;
            licznik += (czesc1 * czesc2);
            mianownik1 += (czesc1 * czesc1);
            mianownik2 += (czesc2 * czesc2);
        }
        mianownik = Math.sqrt(mianownik1 * mianownik2);
        if(mianownik > 0)
            gamma += (licznik / mianownik);

        mianownik2 = 0;
        mianownik1 = 0;
        licznik = 0;
        for(int i = 0; i < k; i++){
            czesc1 = potencjalnyZnakWodnyB[i] - sredniaDoSprawdzeniaB;
            czesc2 = znakWodny[i] - sredniaNajwiekszyB;
            licznik += (czesc1 * czesc2);
            mianownik1 += (czesc1 * czesc1);
            mianownik2 += (czesc2 * czesc2);
        }
        mianownik = Math.sqrt(mianownik1 * mianownik2);
        if(mianownik > 0)
            gamma += (licznik / mianownik);

        gamma /= 3;
    }

    /**
     * metoda generujaca plik z wartosciami najwiekszych wspolczynnikow, znakiem wodnym itp.
     */
    private void wygenerujPlikZnak(){ 
        try {
            // The file has seven lines. The first holds the watermark values. Then, for R, G and B
            // in turn, come a line of positions "x,y;" and a line of coefficient values "v;".
            // Every item carries its trailing separator, and the reader depends on it both to
            // count k and to cut out each item. With k = 2 the first line looks like "0.5,-1.2,".
            String string = "";

            for(int i = 0; i < znakWodny.length; i++){
                string += znakWodny[i];
                string += ",";
            }
            string += "\n";

            // The stored coefficients are the ones taken before embedding, so verification
            // compares the checked image against the unmarked values.
            for(int i = 0; i < najwiekszeWspolczynnikiR.length; i++){
                string += (int)najwiekszeWspolczynnikiR[i][1];
                string += ",";
                string += (int)najwiekszeWspolczynnikiR[i][2];
                string += ";";
            }
            string += "\n";

            for(int i = 0; i < najwiekszeWspolczynnikiR.length; i++){
                string += najwiekszeWspolczynnikiR[i][0];
                string += ";";
            }
            string += "\n";

            for(int i = 0; i < najwiekszeWspolczynnikiG.length; i++){
                string += (int)najwiekszeWspolczynnikiG[i][1];
                string += ",";
                string += (int)najwiekszeWspolczynnikiG[i][2];
                string += ";";
            }
            string += "\n";

            for(int i = 0; i < najwiekszeWspolczynnikiG.length; i++){
                string += najwiekszeWspolczynnikiG[i][0];
                string += ";";
            }
            string += "\n";

            for(int i = 0; i < najwiekszeWspolczynnikiB.length; i++){
                string += (int)najwiekszeWspolczynnikiB[i][1];
                string += ",";
                string += (int)najwiekszeWspolczynnikiB[i][2];
                string += ";";
            }
            string += "\n";

            for(int i = 0; i < najwiekszeWspolczynnikiB.length; i++){
                string += najwiekszeWspolczynnikiB[i][0];
                string += ";";
            }

            // The file name replaces the image's extension with ".znak", and FileWriter overwrites
            // any existing file of that name.
            String fileName = Obraz.imagePath.substring(0,Obraz.imagePath.lastIndexOf('.'));
            BufferedWriter writer = new BufferedWriter(new FileWriter(fileName + ".znak"));
            writer.write(string);
            writer.close();

        }
        catch (IOException e) {
            JOptionPane.showMessageDialog(null, "Zapis pliku nie powiódł się :(", "Błąd", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * metoda wczytujaca plik ze znakiem wodnym
     */
    private void wyczytajPlikZnak(){
        if(pathZnak != null) {
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(pathZnak))) {
                String znak = null, redP = null, greenP = null, blueP = null,
                        redV = null, greenV = null, blueV = null;

                // Each pass reads seven lines, so in a longer file only the last full group of
                // seven is kept.
                while (bufferedReader.ready()) {
                    znak = bufferedReader.readLine();
                    redP = bufferedReader.readLine();
                    redV = bufferedReader.readLine();
                    greenP = bufferedReader.readLine();
                    greenV = bufferedReader.readLine();
                    blueP = bufferedReader.readLine();
                    blueV = bufferedReader.readLine();
                }

                int charCount = 0;
                for(int i = 0; i < znak.length(); i++){
                    if(znak.charAt(i) == ',')
                        charCount++;
                }

                // k is taken from the comma count of the first line and replaces the default of
                // 1000; "0.5,-1.2," gives k = 2. It must be set before the tables are allocated
                // below.
                k = charCount;

                znakWodny = new double[k];
                int x = 0;
                for(int i = 0; i < znakWodny.length; i++){
                    x = znak.indexOf(",");
                    znakWodny[i] = Double.parseDouble(znak.substring(0, x));
                    znak = znak.substring(x + 1);
                }

                // Allocates the three tables with k rows, using the k just read.
                initTableNajwiekszeWspolczynniki();
                x = 0;
                for(int i = 0; i < najwiekszeWspolczynnikiR.length; i++){
                    x = redP.indexOf(",");
                    najwiekszeWspolczynnikiR[i][1] = Integer.parseInt(redP.substring(0, x));
                    redP = redP.substring(x + 1);
                    x = redP.indexOf(";");
                    najwiekszeWspolczynnikiR[i][2] = Integer.parseInt(redP.substring(0, x));
                    redP = redP.substring(x + 1);
                }
                for(int i = 0; i < najwiekszeWspolczynnikiG.length; i++){
                    x = greenP.indexOf(",");
                    najwiekszeWspolczynnikiG[i][1] = Integer.parseInt(greenP.substring(0, x));
                    greenP = greenP.substring(x + 1);
                    x = greenP.indexOf(";");
                    najwiekszeWspolczynnikiG[i][2] = Integer.parseInt(greenP.substring(0, x));
                    greenP = greenP.substring(x + 1);
                }
                for(int i = 0; i < najwiekszeWspolczynnikiB.length; i++){
                    x = blueP.indexOf(",");
                    najwiekszeWspolczynnikiB[i][1] = Integer.parseInt(blueP.substring(0, x));
                    blueP = blueP.substring(x + 1);
                    x = blueP.indexOf(";");
                    najwiekszeWspolczynnikiB[i][2] = Integer.parseInt(blueP.substring(0, x));
                    blueP = blueP.substring(x + 1);
                }
                for(int i = 0; i < najwiekszeWspolczynnikiR.length; i++){
                    x = redV.indexOf(";");
                    najwiekszeWspolczynnikiR[i][0] = Double.parseDouble(redV.substring(0, x));
                    redV = redV.substring(x+1);
                }
                for(int i = 0; i < najwiekszeWspolczynnikiG.length; i++){
                    x = greenV.indexOf(";");
                    najwiekszeWspolczynnikiG[i][0] = Double.parseDouble(greenV.substring(0, x));
                    greenV = greenV.substring(x+1);
                }
                for(int i = 0; i < najwiekszeWspolczynnikiB.length; i++){
                    x = blueV.indexOf(";");
                    najwiekszeWspolczynnikiB[i][0] = Double.parseDouble(blueV.substring(0, x));
                    blueV = blueV.substring(x+1);
                }
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null, "Odczyt pliku nie powiódł się :(", "Błąd", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(null, "Odczyt pliku nie powiódł się :(", "Błąd", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Metoda sprawdzająca czy obraz, na którym zostanie dokonana weryfikacja, posiada taki sam wymiar jak obraz ze znakiem wodnym
     */
    private void sprawdzCzyDobryWymiarObrazu(){
        for(int i = 0; i < najwiekszeWspolczynnikiR.length; i++){
            // Only upper bounds are checked, so an image larger than the marked one passes. Any
            // stored position outside the current image sets the flag.
            if(najwiekszeWspolczynnikiR[i][1] >= szerokoscObrazu ||
               najwiekszeWspolczynnikiR[i][2] >= wysokoscObrazu ||
               najwiekszeWspolczynnikiG[i][1] >= szerokoscObrazu ||
               najwiekszeWspolczynnikiG[i][2] >= wysokoscObrazu ||
               najwiekszeWspolczynnikiB[i][1] >= szerokoscObrazu ||
               najwiekszeWspolczynnikiB[i][2] >= wysokoscObrazu)
            {
                blad = true;
            }
        }
    }
}
