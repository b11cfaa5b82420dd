package translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import org.junit.Test;

public class TranslatorsTest {

	@Test
	public void unicodeEscaperEscapesInsideOrOutsideItsRange() throws Exception {
		StringWriter out = new StringWriter();
		UnicodeEscaper outside = new UnicodeEscaper(32, 126, false);
		assertFalse(outside.escapeCodePoint('A', out));
		assertTrue(outside.escapeCodePoint(0x7f, out));
		UnicodeEscaper inside = new UnicodeEscaper(0x3000, 0x30ff, true);
		assertEquals(1, inside.translate("\u3042x", 0, out));
		assertEquals(0, inside.translate("\u3042x", 1, out));
		assertEquals("\\u007F\\u3042", out.toString());
	}

	@Test
	public void surrogateEscaperDropsSurrogatesOnly() throws Exception {
		StringWriter out = new StringWriter();
		SurrogateEscaper s = new SurrogateEscaper();
		assertEquals(1, s.translate("\ud800", 0, out));
		assertEquals(0, s.translate("a", 0, out));
		assertEquals("", out.toString());
	}

	@Test
	public void unicodeUnescaperReadsRepeatedUAndPlus() throws Exception {
		StringWriter out = new StringWriter();
		UnicodeUnescaper u = new UnicodeUnescaper();
		assertEquals(8, u.translate("\\uu+0041!", 0, out));
		assertEquals(0, u.translate("\\n", 0, out));
		assertEquals("A", out.toString());
	}

	@Test(expected = IllegalArgumentException.class)
	public void unicodeUnescaperRefusesTooFewDigits() throws Exception {
		new UnicodeUnescaper().translate("\\u41", 0, new StringWriter());
	}

	@Test(expected = IllegalArgumentException.class)
	public void unicodeUnescaperRefusesNonHexDigits() throws Exception {
		new UnicodeUnescaper().translate("\\u00G1", 0, new StringWriter());
	}

	@Test
	public void octalUnescaperReadsUpToThreeDigitsBelow400() throws Exception {
		StringWriter out = new StringWriter();
		OctalUnescaper o = new OctalUnescaper();
		assertEquals(4, o.translate("\\101", 0, out));
		assertEquals(3, o.translate("\\400", 0, out));
		assertEquals(2, o.translate("\\7", 0, out));
		assertEquals(0, o.translate("\\9", 0, out));
		assertEquals("A \u0007", out.toString());
	}
}
