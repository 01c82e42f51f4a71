/*
 * Checks that every field of the two R classes' nested types holds the id that the packaged
 * resources give for the same name and kind. The styleable fields are skipped because they are
 * arrays and attribute indexes, not resource ids.
 */
package j2ab.android.rpcapp.texasholdem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import j2ab.android.rpcapp.R;

import java.lang.reflect.Field;

/** The code compiles against the committed R classes: the packaged resources must keep those ids. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void everyPackagedResourceHasItsCommittedId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		int packaged = 0;
		for (Class<?> type : new Class<?>[] { R.class, com.telletia.liveholdemtour.R.class }) {
			for (Class<?> kind : type.getDeclaredClasses()) {
				if (kind.getSimpleName().equals("styleable")) {
					continue;
				}
				for (Field field : kind.getFields()) {
					int id = res.getIdentifier(field.getName(), kind.getSimpleName(), pkg);
					// getIdentifier returns 0 for names the package lacks, so those fields are not
					// checked.
					if (id != 0) {
						assertEquals(kind.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
						packaged++;
					}
				}
			}
		}
		// Fails a run where no name resolved at all, since the loops would then pass without
		// checking anything.
		assertTrue(packaged > 0);
	}
}
