/*
 * Writes tickets to the Bluetooth ticket printer held in the static btsocket (set by the screens
 * from DeviceList.getSocket()). Every call sends ESC/POS bytes straight to the socket's output
 * stream: ESC @ and the WPC1252 code table before the first text, ESC ! for the size, ESC a for
 * the alignment and LF to end a line. Text goes out as ISO-8859-1, which WPC1252 prints the same
 * for the Spanish letters (á, é, ñ...). A line holds LINE_WIDTH characters at size 0.
 */
package ec.ideas.lacteosapp.services;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;

import ec.ideas.lacteosapp.utils.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Printer {

    /**
     * Characters per line at size 0; FacturaCliente's separators are this wide.
     */
    private static final int LINE_WIDTH = 42;
    private static final byte ESC = 0x1B;
    private static final byte LF = 0x0A;
    private static final byte[] INIT = {ESC, '@'};
    /**
     * ESC t 16: code table WPC1252.
     */
    private static final byte[] CODE_TABLE = {ESC, 't', 16};
    /**
     * ESC ! modes for sizes 0 to 3: normal, bold, bold double height, bold double height and
     * width.
     */
    private static final byte[] SIZES = {0x00, 0x08, 0x18, 0x38};

    /**
     * The shared connection; null or closed means there is no printer to write to.
     */
    public static BluetoothSocket btsocket;

    private OutputStream outputStream;

    /**
     * The activity is the screen that prints; the ticket goes to the shared btsocket.
     */
    public Printer(Activity activity) {
    }

    /**
     * One column of a printArray row: text cut or padded to width, aligned 0 left, 1 centre,
     * 2 right.
     */
    public static class Data {
        private final int width;
        private final String text;
        private final int align;

        public Data(int width, String text, int align) {
            this.width = width;
            this.text = text;
            this.align = align;
        }
    }

    /**
     * Opens the socket's stream on the first write and resets the printer.
     */
    private OutputStream out() throws IOException {
        if (outputStream == null) {
            if (btsocket == null)
                throw new IOException("No existe conexión con la impresora.");
            outputStream = btsocket.getOutputStream();
            outputStream.write(INIT);
            outputStream.write(CODE_TABLE);
        }
        return outputStream;
    }

    private void setFormat(int size, int align) throws IOException {
        out().write(new byte[]{ESC, '!', SIZES[size >= 0 && size < SIZES.length ? size : 0]});
        out().write(new byte[]{ESC, 'a', (byte) (align >= 0 && align <= 2 ? align : 0)});
    }

    /**
     * Prints msg as one paragraph in the given size (0 to 3) and alignment (0 left, 1 centre,
     * 2 right), ending with a line feed.
     */
    public void printCustom(String msg, int size, int align) throws IOException {
        setFormat(size, align);
        printText(msg);
        printNewLine();
    }

    /**
     * Writes the text in the current size and alignment, without a line feed.
     */
    public void printText(String msg) throws IOException {
        out().write(msg.getBytes(StandardCharsets.ISO_8859_1));
    }

    public void printNewLine() throws IOException {
        out().write(LF);
    }

    /**
     * A full-width rule that opens or closes a ticket.
     */
    public void printUnicode() throws IOException {
        printCustom(repeat('=', LINE_WIDTH), 0, 0);
    }

    /**
     * Prints the columns side by side as one line.
     */
    public void printArray(Data[] columns, int size, int align) throws IOException {
        StringBuilder line = new StringBuilder();
        for (Data column : columns) {
            String text = column.text == null ? "" : column.text;
            if (text.length() > column.width)
                text = text.substring(0, column.width);
            int space = column.width - text.length();
            int left = column.align == 1 ? space / 2 : column.align == 2 ? space : 0;
            line.append(repeat(' ', left)).append(text).append(repeat(' ', space - left));
        }
        printCustom(line.toString(), size, align);
    }

    /**
     * One ticket line with left at the start and right at the end, e.g. a date and a time.
     */
    public String leftRightAlign(String left, String right) {
        int space = Math.max(1, LINE_WIDTH - left.length() - right.length());
        return left + repeat(' ', space) + right;
    }

    /**
     * The current date (dd/MM/yyyy) and time (HH:mm), taken at one instant.
     */
    public String[] getDateTime() {
        Date now = new Date();
        return new String[]{
                new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(now),
                new SimpleDateFormat("HH:mm", Locale.US).format(now)};
    }

    /**
     * The date stored on an invoice, yyyy-MM-dd HH:mm:ss, so a yyyy-MM-dd prefix finds it.
     */
    public static String getFecha() {
        return Utils.getDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Pushes what was written out to the printer.
     */
    public void flush() throws IOException {
        out().flush();
    }

    private static String repeat(char c, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
            sb.append(c);
        return sb.toString();
    }
}
