/*
 * Signs in as the operator and opens input data from the menu. It checks that MainActivity has
 * loaded the two feeders' names and codes into its static lists and that input_data is started
 * with the user's substation, DC and region in its extras.
 */
package mpcz.ishms.in;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void feedersAreLoadedAndInputDataGetsTheUserPlace() {
        signIn("1001", "ss@1001");
        Intent next = fromMenu(R.id.btn_input_data);
        assertEquals(Arrays.asList("Karond Feeder 1", "Karond Feeder 2"), MainActivity.feeder_name_load_entry);
        assertEquals(Arrays.asList("20111111", "20111112"), MainActivity.feeder_code_mark_24_hrs);
        assertEquals(input_data.class.getName(), next.getComponent().getClassName());
        assertEquals("2011111", next.getStringExtra("sub_station_code"));
        assertEquals("Karond DC", next.getStringExtra("dc_name"));
        assertEquals("2", next.getStringExtra("region_code"));
    }
}
