/*
 * Exercises scrap reminders from setup to firing. openNewReminder() reaches the add-reminder
 * screen with one saved address, and chooseAddressAndEvery() picks that address and a frequency in
 * days. The tests then check the frequency stored on the backend address, the repeating alarm
 * scheduled through AlarmManager, and what the alarm does when delivered. A plain reminder posts a
 * notification, while an auto-raise reminder sends a pickup request built from the address
 * instead.
 */
package in.dornero.dornero;

import static in.dornero.dornero.AddressesTest.startWithHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import in.dornero.dornero.helpers.AlarmManagerBroadcastReceiver;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RemindersTest extends AppTestBase {

    /** A signed-in user with one saved Home address, on the screen that adds a reminder. */
    static MainActivity openNewReminder() throws Exception {
        MainActivity main = startWithHome();
        more(main, R.id.scrap_reminder_view, ManageScrapReminderFragment.class);
        // With one saved address the counter already reads 1 before any reminder is added here.
        assertEquals("1 Saved Reminders", text(main, R.id.total_saved_reminders));
        click(main, R.id.add_reminder);
        waitFor(() -> shown(main) instanceof ScrapReminderFragment);
        return main;
    }

    static void chooseAddressAndEvery(MainActivity main, int days) {
        RecyclerView list = main.findViewById(R.id.address_recycler);
        // The address list binds its rows asynchronously, so the first holder can be null until
        // that happens.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.address_card).performClick();
        Spinner often = main.findViewById(R.id.select_scrap_time);
        // Spinner items are map entries keyed by a number of days, and the entry whose key equals
        // days gets selected. If no key matches, the selection stays as it was. Because days is
        // boxed to an Integer, keys of any other numeric type would never match.
        for (int i = 0; i < often.getCount(); i++)
            if (((Map.Entry<?, ?>) often.getItemAtPosition(i)).getKey().equals(days)) often.setSelection(i);
        // Idling the main looper delivers the spinner's selection callback before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShadowAlarmManager alarms(MainActivity main) {
        return shadowOf(main.getSystemService(AlarmManager.class));
    }

    @Test
    public void setAReminderThatNotifies() throws Exception {
        MainActivity main = openNewReminder();
        chooseAddressAndEvery(main, 30);
        assertEquals("12 Park Street,Janpath,Delhi 110001", text(main, R.id.address_street));
        click(main, R.id.reminder_radioButton);
        click(main, R.id.submit_scrap_reminder);
        waitFor(() -> shown(main) instanceof ManageScrapReminderFragment && "Reminder Added".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> address = server.addresses().get(0);
        // The backend stores the frequency on the address itself, as an int.
        assertEquals(30, address.get("scrapReminderFrequency"));
        RecyclerView cards = main.findViewById(R.id.reminder_card_recycler);
        waitFor(() -> cards.findViewHolderForAdapterPosition(0) != null);
        assertEquals(" 30 days", text(main, R.id.often_selected));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms(main).peekNextScheduledAlarm();
        // Whole days are taken by integer division of the repeat interval, and anything from 28 to
        // 31 is accepted rather than exactly 30.
        long days = alarm.getIntervalMs() / AlarmManager.INTERVAL_DAY;
        assertTrue(days >= 28 && days <= 31);
        // The first trigger must lie nearly a full period ahead: for 30 days, more than 29 days
        // after now.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + (days - 1) * AlarmManager.INTERVAL_DAY);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("scrap_reminder", fired.getStringExtra(AlarmManagerBroadcastReceiver.ALARM_TYPE));
        assertEquals(address.get("_id"), fired.getStringExtra(AlarmManagerBroadcastReceiver.ALARM_ADDRESS));

        // Firing the alarm delivers its saved intent, and the reminder then posts a notification.
        alarms(main).fireAlarm(alarm);
        waitFor(() -> !shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        Notification n = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Dornero Scrap Reminder", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sell your scrap on dornero", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void noAddressIsRefusedAndNoChoiceStillRemindsWithAWarning() throws Exception {
        MainActivity main = openNewReminder();
        click(main, R.id.submit_scrap_reminder);
        assertEquals(main.getString(R.string.reminder_error), ShadowToast.getTextOfLatestToast());
        // The refused submit leaves the backend frequency at 0 and schedules nothing.
        assertEquals(0, server.addresses().get(0).get("scrapReminderFrequency"));
        assertTrue(alarms(main).getScheduledAlarms().isEmpty());

        chooseAddressAndEvery(main, 15);
        click(main, R.id.submit_scrap_reminder);
        // Without a choice between reminder and auto-raise, the radio button shows an error. The
        // lines below show the reminder is still scheduled and saved anyway.
        assertEquals("Select your preferred choice", ((RadioButton) main.findViewById(R.id.auto_raise_radioButton)).getError().toString());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(main).peekNextScheduledAlarm();
        assertEquals(15, alarm.getIntervalMs() / AlarmManager.INTERVAL_DAY);
        assertEquals("scrap_reminder", shadowOf(alarm.operation).getSavedIntent().getStringExtra(AlarmManagerBroadcastReceiver.ALARM_TYPE));
        waitFor(() -> "Reminder Added".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(15, server.addresses().get(0).get("scrapReminderFrequency"));

        click(main, R.id.add_reminder);
        waitFor(() -> shown(main) instanceof ScrapReminderFragment);
        chooseAddressAndEvery(main, 30);
        // Resetting the backend makes this save fail, and the test checks the failure toast and
        // that the latest dialog is no longer showing.
        server.reset();
        click(main, R.id.submit_scrap_reminder);
        waitFor(() -> "Reminder Couldn't be added".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAutoRaiseAlarmRequestsAPickupAtTheAddress() throws Exception {
        MainActivity main = openNewReminder();
        chooseAddressAndEvery(main, 90);
        click(main, R.id.auto_raise_radioButton);
        click(main, R.id.submit_scrap_reminder);
        waitFor(() -> "Reminder Added".equals(ShadowToast.getTextOfLatestToast()));
        // Android makes a receiver per broadcast; Robolectric reuses one made before MainActivity was current.
        new AlarmManagerBroadcastReceiver().onReceive(main, shadowOf(alarms(main).peekNextScheduledAlarm().operation).getSavedIntent());
        waitFor(() -> server.requests().size() == 1);
        Map<String, Object> pickup = server.requests().get(0);
        // The raised pickup's fields come from the saved Home address. Both the message and the
        // address text end with a space.
        assertEquals("auto raised by scrap reminder ", pickup.get("msg"));
        assertEquals("110001", pickup.get("pinCode"));
        assertEquals("Janpath", pickup.get("locality"));
        assertEquals("12 Park Street Janpath Delhi 110001 ", pickup.get("address"));
        assertEquals("9876543210", pickup.get("phone"));
        // An auto-raise alarm sends the pickup and posts no notification.
        assertTrue(shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

        // The alarm also raises the pickup when it starts the app, with no activity open.
        DorneroApplication.getInstance().setCurrentActivity(null);
        new AlarmManagerBroadcastReceiver().onReceive(main.getApplication(), shadowOf(alarms(main).peekNextScheduledAlarm().operation).getSavedIntent());
        // A second request shows that the application-context path raises its own pickup.
        waitFor(() -> server.requests().size() == 2);
    }

    @Test
    public void withoutAddressesTheReminderScreenOffersToAddOne() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = startSignedIn();
        more(main, R.id.scrap_reminder_view, ManageScrapReminderFragment.class);
        assertEquals("0 Saved Reminders", text(main, R.id.total_saved_reminders));
        click(main, R.id.add_reminder);
        waitFor(() -> shown(main) instanceof ScrapReminderFragment);
        // With no saved address, the screen offers an add-address button instead.
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_new_address_btn).getVisibility());
        click(main, R.id.add_new_address_btn);
        waitFor(() -> shown(main) instanceof AddAddressFragment);
    }
}
