// Stand-in for the built-in thermal printer SDK of alps/TPS devices (the device is not here):
// only the calls the app makes, each declaring PrinterException as the SDK's calls do. It keeps
// what it printed in `paper`.
//
// Printing semantics: addString buffers its text as lines and printString moves the buffered
// lines to the paper; flush does the same for anything still buffered. printLine prints its
// text at once. Text is split into lines on '\n', so a trailing '\n' gives one more, blank, line.
// printLogo and printImage put the bitmap on the paper at once; feedPaper(n) and feedLines(n) add
// n blank lines. start and init power the printer; before either, each of these calls throws
// PrinterException and prints nothing. The other setters change state only. A null text prints
// nothing.
package thermal;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import exceptions.PrinterException;

import paper.Paper;

public class PrinterService {
    public final Paper paper = new Paper();
    public volatile boolean powered;
    public int density, leftIndent, alignment, textSize, fontSize, lineSpacing;
    public boolean bold;
    private final Context context;
    private final List<String> buffer = new ArrayList<>();

    public PrinterService(Context context) {
        this.context = context;
    }

    public synchronized void start(int mode) throws PrinterException { powered = true; }
    public synchronized void init(int mode) throws PrinterException { powered = true; }
    public synchronized void setDensity(int density) throws PrinterException { this.density = density; }
    public synchronized void setLeftIndent(int indent) throws PrinterException { leftIndent = indent; }
    public synchronized void setAlignment(int alignment) throws PrinterException { this.alignment = alignment; }
    public synchronized void setBold(boolean bold) throws PrinterException { this.bold = bold; }
    public synchronized void setTextSize(int size) throws PrinterException { textSize = size; }
    public synchronized void setFontSize(int size) throws PrinterException { fontSize = size; }
    public synchronized void setLineSpacing(int spacing) throws PrinterException { lineSpacing = spacing; }

    public synchronized void printLogo(Bitmap bitmap, boolean center) throws PrinterException { checkPowered(); paper.add(bitmap); }
    public synchronized void printImage(Bitmap bitmap, boolean center) throws PrinterException { checkPowered(); paper.add(bitmap); }
    public synchronized void feedPaper(int lines) throws PrinterException { checkPowered(); feed(lines); }
    public synchronized void feedLines(int lines) throws PrinterException { checkPowered(); feed(lines); }

    public synchronized void addString(String text) throws PrinterException {
        if (text != null) Collections.addAll(buffer, text.split("\n", -1));
    }

    public synchronized void printString() throws PrinterException { flush(); }

    public synchronized void printLine(String text) throws PrinterException {
        checkPowered();
        if (text != null) Collections.addAll(paper, text.split("\n", -1));
    }

    public synchronized void flush() throws PrinterException {
        checkPowered();
        paper.addAll(buffer);
        buffer.clear();
    }

    private void checkPowered() throws PrinterException {
        if (!powered) throw new PrinterException("printer not started");
    }

    private void feed(int lines) {
        for (int i = 0; i < lines; i++) paper.add("");
    }
}
