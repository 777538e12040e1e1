// Stand-in for com.google.mlkit.vision.text.TextRecognizer (ML Kit text recognition): only the type and close(),
// which is all the code uses (its OCR is not implemented).
package com.google.mlkit.vision.text;

public interface TextRecognizer extends java.io.Closeable {
    @Override
    void close();
}
