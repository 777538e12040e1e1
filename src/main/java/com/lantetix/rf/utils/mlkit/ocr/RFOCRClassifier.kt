/*
 * Holds an ML Kit text recognizer slot and releases it in onDestroy; the field is nulled
 * afterwards, so calling onDestroy again does nothing.
 */
package com.lantetix.rf.utils.mlkit.ocr

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognizer
import com.lantetix.rf.entities.RFOCRText
import io.reactivex.Observable

class RFOCRClassifier {

    private var detector: TextRecognizer? = null

    fun onDestroy() {
        if (detector != null) {
            detector?.close()
        }
        detector = null
    }

    fun detect(input: InputImage):Observable<List<RFOCRText>> {
        throw NotImplementedError()
    }
}
