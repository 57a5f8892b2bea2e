package com.fragment;

import android.support.v4.app.Fragment;

import com.business.kmlapp.BusActivity;
import com.business.kmlapp.MainActivity;
import com.event.Event;
import com.event.EventRunnable;
import com.interfaces.OnBackPressedGeneric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parent of every screen: its host activity, bus events that wait for the screen to be
 * resumed, and the back key.
 */
public class BaseFragment extends Fragment implements OnBackPressedGeneric {

    private final Map<Class<? extends Event>, EventRunnable> eventRunnables = new HashMap<>();
    private final List<Event> pendingEvents = new ArrayList<>();

    public MainActivity getParent() {
        return (MainActivity) getActivity();
    }

    public BusActivity getBaseActivity() {
        return (BusActivity) getActivity();
    }

    public void addEventRunnable(Class<? extends Event> eventClass, EventRunnable runnable) {
        eventRunnables.put(eventClass, runnable);
    }

    /**
     * Runs the event's runnable now when the screen is resumed, else when it next resumes.
     */
    public void handleEvent(Event event) {
        if (isResumed()) {
            EventRunnable runnable = eventRunnables.get(event.getClass());
            if (runnable != null) {
                runnable.run(event);
            }
        } else {
            pendingEvents.add(event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        List<Event> events = new ArrayList<>(pendingEvents);
        pendingEvents.clear();
        for (Event event : events) {
            handleEvent(event);
        }
    }

    /**
     * Screens of MainActivity go back through its fragment stack in their own onBackPressed; a
     * screen of another activity hands the key to that activity.
     */
    @Override
    public void onBackPressed() {
        if (!(getActivity() instanceof MainActivity)) {
            getActivity().onBackPressed();
        }
    }
}
