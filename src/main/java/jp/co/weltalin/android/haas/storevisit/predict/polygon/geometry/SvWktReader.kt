/*
 * Parses well-known text for POLYGON and MULTIPOLYGON into SvGeometry values by recursive descent.
 * read picks the geometry type from the first word. The nested readers then share one
 * StreamTokenizer and consume its tokens strictly in order. Each reader takes EMPTY or an opening
 * parenthesis, then comma-separated elements until a closing parenthesis. Multipolygons contain
 * polygons, polygons contain rings, and rings contain coordinate pairs.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.geometry

import java.io.IOException
import java.io.Reader
import java.io.StreamTokenizer
import java.io.StringReader
import java.text.ParseException

object SvWktReader {
    private const val POLYGON = "POLYGON"
    private const val MULTIPOLYGON = "MULTIPOLYGON"
    private const val EMPTY = "EMPTY"
    private const val L_PAREN = "("
    private const val R_PAREN = ")"
    private const val COMMA = ","

    @Throws(IOException::class, ParseException::class)
    fun read(wellKnownText: String): SvGeometry {
        StringReader(wellKnownText).use {
            val tokenizer = createTokenizer(it)
            val type = nextWord(tokenizer).uppercase()
            return when {
                // Any word starting with POLYGON matches here; MULTIPOLYGON does not start with
                // it, so it falls through to the next branch.
                type.startsWith(POLYGON) -> readPolygonText(tokenizer)
                type.startsWith(MULTIPOLYGON) -> readMultiPolygonText(tokenizer)
                else -> throw ParseException("Unknown Geometry type.", 0)
            }
        }
    }

    private fun createTokenizer(reader: Reader): StreamTokenizer {
        val tokenizer = StreamTokenizer(reader)
        // After the reset every character is ordinary, so parentheses and commas come back as
        // single-character tokens.
        tokenizer.resetSyntax()
        tokenizer.wordChars('a'.code, 'z'.code)
        tokenizer.wordChars('A'.code, 'Z'.code)
        tokenizer.wordChars('0'.code, '9'.code)
        tokenizer.wordChars('-'.code, '-'.code)
        tokenizer.wordChars('+'.code, '+'.code)
        tokenizer.wordChars('.'.code, '.'.code)
        // Only the space character is skipped; a tab or line break becomes an ordinary token and
        // makes nextWord throw.
        tokenizer.whitespaceChars(' '.code, ' '.code)
        // '#' discards the rest of the line.
        tokenizer.commentChar('#'.code)
        return tokenizer
    }

    private fun nextWord(tokenizer: StreamTokenizer): String {
        return when (tokenizer.nextToken()) {
            StreamTokenizer.TT_WORD -> tokenizer.sval
            '('.code -> L_PAREN
            ')'.code -> R_PAREN
            ','.code -> COMMA
            else -> throw ParseException("Unknown word.", 0)
        }
    }

    // Numbers are read as word tokens because the syntax was reset without parseNumbers()
    private fun nextNumber(tokenizer: StreamTokenizer): Double {
        check(tokenizer.nextToken() == StreamTokenizer.TT_WORD) { throw ParseException("Expected Number.", 0) }
        return tokenizer.sval.toDouble()
    }

    private fun nextEmptyOrOpener(tokenizer: StreamTokenizer): String {
        val word = nextWord(tokenizer)
        check(word == EMPTY || word == L_PAREN) { throw ParseException("Expected EmptyOrOpener.", 0) }
        return word
    }

    private fun nextCloserOrComma(tokenizer: StreamTokenizer): String {
        val word = nextWord(tokenizer)
        check(word == R_PAREN || word == COMMA) { throw ParseException("Expected CloserOrComma.", 0) }
        return word
    }

    private fun readMultiPolygonText(tokenizer: StreamTokenizer): SvMultiPolygon {
        if (nextEmptyOrOpener(tokenizer) == EMPTY) {
            return SvMultiPolygon()
        }
        val list = mutableListOf<SvPolygon>()
        do {
            val polygon = readPolygonText(tokenizer)
            list.add(polygon)
        } while (nextCloserOrComma(tokenizer) == COMMA)
        return SvMultiPolygon(list)
    }

    private fun readPolygonText(tokenizer: StreamTokenizer): SvPolygon {
        if (nextEmptyOrOpener(tokenizer) == EMPTY) {
            return SvPolygon()
        }
        // The first ring is the shell; each ring after a comma is a hole, and a closer ends the
        // polygon.
        val shell = readLineStringText(tokenizer)
        val list = mutableListOf<SvLineString>()
        while (nextCloserOrComma(tokenizer) == COMMA) {
            val hole = readLineStringText(tokenizer)
            list.add(hole)
        }
        return SvPolygon(shell, list)
    }

    private fun readLineStringText(tokenizer: StreamTokenizer): SvLineString {
        if (nextEmptyOrOpener(tokenizer) == EMPTY) {
            return SvLineString()
        }
        val list = mutableListOf<SvPoint>()
        do {
            // Arguments evaluate left to right, so "(30 10, 40 40)" yields points (30,10) and
            // (40,40).
            val point = SvPoint(nextNumber(tokenizer), nextNumber(tokenizer))
            list.add(point)
        } while (nextCloserOrComma(tokenizer) == COMMA)
        return SvLineString(list)
    }

}
