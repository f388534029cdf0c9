/*
 * Checks by reflection that every public field of each nested class in four library R classes has
 * the same value in the app's R nested class of the same simple name. int arrays are compared as
 * Arrays.toString text, because assertEquals on arrays would compare references.
 */
package kr.co.bribetra.jphoto;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** The generated R gives each name of the first commit's R.java files the same value. */
public class PinnedIdsTest {
	@Test
	public void generatedRKeepsTheFirstCommitsIds() throws Exception {
		for (Class<?> r : new Class<?>[] { kr.co.sysavan.ssutils.R.class, kr.co.sysavan.valdalin.R.class, kr.co.sysavan.ssiap.R.class,
				kr.co.sysavan.ssiap.stores.R.class }) {
			for (Class<?> type : r.getClasses()) {
				Class<?> generated = Class.forName("kr.co.bribetra.jphoto.R$" + type.getSimpleName());
				for (Field f : type.getFields()) {
					Object expected = f.get(null), actual = generated.getField(f.getName()).get(null);
					if (expected instanceof int[]) assertEquals(f.getName(), java.util.Arrays.toString((int[]) expected), java.util.Arrays.toString((int[]) actual));
					else assertEquals(r.getName() + "." + f.getName(), expected, actual);
				}
			}
		}
	}
}
