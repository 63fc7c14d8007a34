/*
 * Shows a five-question FAQ screen as an accordion where at most one answer is open at a time.
 * onCreateView inflates the layout, sets up the host activity's toolbar and bottom bar, and wires
 * a click handler to each question row. Each handler first calls its question method, which
 * toggles the answer TextViews' visibility. It then updates the five indicator icons and their
 * tags. Answer visibility and icon tags are tracked separately but change together on every click,
 * so they stay matched as long as only these handlers alter them.
 */
package in.dornero.dornero;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the answer views and question rows as fields so the click listeners and the five question
 * methods can share them after onCreateView has run.
 */
public class FaqFragment extends Fragment {
    /**
     * Clickable rows for questions one to four, bound in onCreateView; the fifth row is the
     * separate field tv5.
     */
    public LinearLayout tv1, tv2, tv3, tv4;
    /**
     * Answer texts for questions one to five; at most one is VISIBLE at any time, and the rest are
     * GONE.
     */
    public TextView an1, an2, an3, an4, an5;
    MainActivity mainActivity;
    private View rootView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public LinearLayout tv5 = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment framework adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.fragment_faq, container, false);
        // Takes the host from the application-wide current activity rather than getActivity(); the
        // cast throws if that activity is not a MainActivity.
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        mainActivity.showBottomBar(false);
        mainActivity.setTitle("FAQ");
        // Turns the toolbar's navigation icon into a back arrow for as long as the FAQ is shown.
        mainActivity.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mainActivity.toolbar.setNavigationContentDescription("Back");
        mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top entry of the fragment back stack, so the arrow leaves this screen
                // the same way the system Back button would.
                getFragmentManager().popBackStack();
            }
        });
        // Finds each view by id once here; every later listener and question method uses these
        // fields and assumes they are non-null.
        tv1 = (LinearLayout) rootView.findViewById(R.id.linear_que1);
        tv2 = (LinearLayout) rootView.findViewById(R.id.linear_que2);
        tv3 = (LinearLayout) rootView.findViewById(R.id.linear_que3);
        tv4 = (LinearLayout) rootView.findViewById(R.id.linear_que4);
        tv5 = (LinearLayout) rootView.findViewById(R.id.linear_que5);


        an1 = (TextView) rootView.findViewById(R.id.faq_ans1);
        an2 = (TextView) rootView.findViewById(R.id.faq_ans2);
        an3 = (TextView) rootView.findViewById(R.id.faq_ans3);
        an4 = (TextView) rootView.findViewById(R.id.faq_ans4);
        an5 = (TextView) rootView.findViewById(R.id.faq_ans5);

        // Each indicator's tag is "alive" while collapsed and "dead" while expanded
        final ImageView plus = (ImageView) rootView.findViewById(R.id.id_plus);
        plus.setTag("alive");
        final ImageView plus2 = (ImageView) rootView.findViewById(R.id.id_plus2);
        plus2.setTag("alive");
        final ImageView plus3 = (ImageView) rootView.findViewById(R.id.id_plus3);
        plus3.setTag("alive");
        final ImageView plus4 = (ImageView) rootView.findViewById(R.id.id_plus4);
        plus4.setTag("alive");
        final ImageView plus5 = (ImageView) rootView.findViewById(R.id.id_plus5);
        plus5.setTag("alive");


        // Starts every answer hidden, matching the "alive" tags set above, so the first tap on any
        // row expands its answer.
        an1.setVisibility(View.GONE);
        an2.setVisibility(View.GONE);
        an3.setVisibility(View.GONE);
        an4.setVisibility(View.GONE);
        an5.setVisibility(View.GONE);

        // Each of the five listeners follows the same pattern: toggle the answers first, then make
        // the icons match that new state.
        tv1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.i("clicked on First Question");
                firstquestion(v);

                // An "alive" tag means this answer was just opened, so its icon shows collapse and
                // every other icon is reset to expand and "alive". This covers a different answer
                // that was open, whose answer view the question method has already hidden.
                if (plus.getTag().equals("alive")) {
                    plus.setImageResource(R.drawable.collapse);
                    plus2.setImageResource(R.drawable.expand);
                    plus3.setImageResource(R.drawable.expand);
                    plus4.setImageResource(R.drawable.expand);
                    plus5.setImageResource(R.drawable.expand);
                    plus.setTag("dead");
                    plus2.setTag("alive");
                    plus3.setTag("alive");
                    plus4.setTag("alive");
                    plus5.setTag("alive");
                } else {
                    // Reaching here means the tag was "dead", so the question method has just
                    // hidden every answer; only this icon needs resetting, because the others are
                    // already "alive".
                    plus.setImageResource(R.drawable.expand);
                    plus.setTag("alive");
                }

            }
        });

        // Example: with answer one open, tapping row two hides an1, shows an2, gives plus2 the
        // collapse icon and a "dead" tag, and returns plus to expand and "alive".
        tv2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.i("clicked on Second Question");
                secondquestion(v);
                if (plus2.getTag().equals("alive")) {
                    plus2.setImageResource(R.drawable.collapse);
                    plus.setImageResource(R.drawable.expand);
                    plus3.setImageResource(R.drawable.expand);
                    plus4.setImageResource(R.drawable.expand);
                    plus5.setImageResource(R.drawable.expand);
                    plus2.setTag("dead");
                    plus.setTag("alive");
                    plus3.setTag("alive");
                    plus4.setTag("alive");
                    plus5.setTag("alive");
                } else {
                    plus2.setImageResource(R.drawable.expand);
                    plus2.setTag("alive");
                }

            }
        });


        // The reset statements here come in a different order than in the other listeners, but the
        // resulting icons and tags are the same.
        tv3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.i("clicked on Third Question");
                thirdquestion(v);
                if (plus3.getTag().equals("alive")) {
                    plus3.setImageResource(R.drawable.collapse);
                    plus4.setImageResource(R.drawable.expand);
                    plus2.setImageResource(R.drawable.expand);
                    plus.setImageResource(R.drawable.expand);
                    plus5.setImageResource(R.drawable.expand);
                    plus3.setTag("dead");
                    plus.setTag("alive");
                    plus2.setTag("alive");
                    plus4.setTag("alive");
                    plus5.setTag("alive");
                } else {
                    plus3.setImageResource(R.drawable.expand);
                    plus3.setTag("alive");
                }


            }
        });
        // Tapping an open fourth question hides every answer and puts plus4 back to expand and
        // "alive", so all five rows end collapsed.
        tv4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.i("clicked on Fourth Question");
                fourthquestion(v);
                if (plus4.getTag().equals("alive")) {
                    plus4.setImageResource(R.drawable.collapse);
                    plus3.setImageResource(R.drawable.expand);
                    plus2.setImageResource(R.drawable.expand);
                    plus.setImageResource(R.drawable.expand);
                    plus5.setImageResource(R.drawable.expand);
                    plus4.setTag("dead");
                    plus.setTag("alive");
                    plus2.setTag("alive");
                    plus3.setTag("alive");
                    plus5.setTag("alive");
                } else {
                    plus4.setImageResource(R.drawable.expand);
                    plus4.setTag("alive");
                }
            }
        });
        // Same toggle for the last question; its row comes from the separately declared tv5 field.
        tv5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.i("clicked on Fifth Question");
                fifthquestion(v);
                if (plus5.getTag().equals("alive")) {
                    plus5.setImageResource(R.drawable.collapse);
                    plus.setImageResource(R.drawable.expand);
                    plus2.setImageResource(R.drawable.expand);
                    plus3.setImageResource(R.drawable.expand);
                    plus4.setImageResource(R.drawable.expand);
                    plus5.setTag("dead");
                    plus.setTag("alive");
                    plus2.setTag("alive");
                    plus3.setTag("alive");
                    plus4.setTag("alive");
                } else {
                    plus5.setImageResource(R.drawable.expand);
                    plus5.setTag("alive");

                }

            }

        });


        // Every listener closes over the local plus views, which stay reachable through the
        // captured references for as long as the listeners exist.
        return rootView;
    }

    /**
     * Decides on the answer's current visibility, not on the icon tag. An open answer closes,
     * leaving all five hidden. Otherwise this answer opens and the other four are hidden.
     */
    public void firstquestion(View view) {
        // Hiding all five instead of just an1 still holds the rule of at most one open answer,
        // whatever state came before.
        if (an1.getVisibility() == View.VISIBLE) {
            an1.setVisibility(View.GONE);
            an2.setVisibility(View.GONE);
            an3.setVisibility(View.GONE);
            an4.setVisibility(View.GONE);
            an5.setVisibility(View.GONE);
        } else {
            an1.setVisibility(View.VISIBLE);
            an2.setVisibility(View.GONE);
            an3.setVisibility(View.GONE);
            an4.setVisibility(View.GONE);
            an5.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle as firstquestion, applied to the second answer.
     */
    public void secondquestion(View view) {
        if (an2.getVisibility() == View.VISIBLE) {
            an1.setVisibility(View.GONE);
            an2.setVisibility(View.GONE);
            an3.setVisibility(View.GONE);
            an4.setVisibility(View.GONE);
            an5.setVisibility(View.GONE);
        } else {
            an1.setVisibility(View.GONE);
            an2.setVisibility(View.VISIBLE);
            an3.setVisibility(View.GONE);
            an4.setVisibility(View.GONE);
            an5.setVisibility(View.GONE);
        }
    }

    public void thirdquestion(View view) {
        if (an3.getVisibility() == View.VISIBLE) {
            an1.setVisibility(View.GONE);
            an2.setVisibility(View.GONE);
            an3.setVisibility(View.GONE);
            an4.setVisibility(View.GONE);
            an5.setVisibility(View.GONE);
        } else {
            an1.setVisibility(View.GONE);
            an2.setVisibility(View.GONE);
            an3.setVisibility(View.VISIBLE);
            an4.setVisibility(View.GONE);
            an5.setVisibility(View.GONE);
        }
    }

    public void fourthquestion(View view) {
        if (an4.getVisibility() == View.VISIBLE) {
            an1.setVisibility(View.GONE);
            an2.setVisibility(View.GONE);
            an3.setVisibility(View.GONE);
            an4.setVisibility(View.GONE);
            an5.setVisibility(View.GONE);
        } else {
            an1.setVisibility(View.GONE);
            an2.setVisibility(View.GONE);
            an3.setVisibility(View.GONE);
            an4.setVisibility(View.VISIBLE);
            an5.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle for the fifth answer; the tv5 listener calls it before that listener updates the
     * icons.
     */
    public void fifthquestion(View view) {
        if (an5.getVisibility() == View.VISIBLE) {
            an1.setVisibility(View.GONE);
            an2.setVisibility(View.GONE);
            an3.setVisibility(View.GONE);
            an4.setVisibility(View.GONE);
            an5.setVisibility(View.GONE);
        } else {
            an1.setVisibility(View.GONE);
            an2.setVisibility(View.GONE);
            an3.setVisibility(View.GONE);
            an4.setVisibility(View.GONE);
            an5.setVisibility(View.VISIBLE);
        }
    }

}
