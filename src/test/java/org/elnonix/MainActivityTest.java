/*
 * Checks the main menu: each of the nine buttons starts its own screen and finishes the menu. The
 * exit button asks for confirmation and closes the app only on a yes.
 */
package org.elnonix;

import static org.elnonix.Maestros.answer;
import static org.elnonix.Maestros.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void eachButtonOpensItsScreen() {
		int[] buttons = {R.id.btAlbaranes, R.id.btPresupuestos, R.id.btFacturas, R.id.btClientes, R.id.btProductos,
				R.id.btGrupos, R.id.btIva, R.id.btEmpresa, R.id.btConfig};
		Class<?>[] screens = {AlbaranesActivity.class, PresupuestosActivity.class, FacturasActivity.class,
				ClientesActivity.class, ProductosActivity.class, GruposActivity.class, IvasActivity.class,
				EmpresasActivity.class, ConfiguracionActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			// A new menu for each button, because each tap finishes the menu and reading the
			// started intent takes it off the queue.
			MainActivity main = Robolectric.setupActivity(MainActivity.class);
			((Button) main.findViewById(buttons[i])).performClick();
			assertEquals(screens[i].getName(),
					Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			assertTrue(main.isFinishing());
		}
	}

	@Test
	public void exitAsksThenFinishesOnSi() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btExit).performClick();
		assertEquals(main.getString(R.string.salir_seguro), Shadows.shadowOf(dialog()).getMessage());
		// Answering no leaves the menu running; only the positive answer to a second exit tap
		// finishes it.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());

		main.findViewById(R.id.btExit).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
