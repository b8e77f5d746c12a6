/*
 * Draws a bus seat map for one deck at a time as columns of tappable image tiles, and shows a
 * footer with the number of picked seats and their price. onCreateView binds the views, fixes the
 * tile counts for each deck, draws the lower deck and wires the two deck buttons, which redraw the
 * map through set_lower_seats or set_upper_seats. Each tile keeps its own picked state in its view
 * tag, while every tile handler on the deck updates the shared selectedCount that drives the
 * footer. An info panel opens a full-screen dialog that closes on tap, and the done button moves
 * on to the payment screen through the hosting Dashboard.
 */
package app.active.recharge.fragment.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;

import java.util.ArrayList;

public class bus_details extends Fragment {

    View rootView;

    LinearLayout leftSeatLayout, rightSeatLayout, rightBedLayout, footerLayout;

    Dashboard dashboard;

    /**
     * One counter is shared by every seat handler on both decks. Rebuilding a deck's tiles brings
     * them back unselected, so it resets the counter and hides the footer too.
     */
    int selectedCount = 0;

    /**
     * Tile counts per column, set in onCreateView before the first draw; each one sizes an
     * ImageView array, so a null here throws on unboxing inside the matching try block and that
     * column stays empty.
     */
    Integer lowerLeftCount, lowerRightSeatCount, lowerRightBedCount, upperLeftCount, upperRightCount;

    Button lowerButton, upperButton, doneButton;

    RelativeLayout infoLayout;

    TextView seatText, priceText;

    ArrayList<Integer> lowerSelectedSeats = new ArrayList<Integer>();
    /**
     * Name of the deck on screen, "lower" or "upper", set just before the matching rebuild.
     */
    String deck;
    /**
     * Info dialog, built once in onCreateView and shown again on each tap of infoLayout.
     */
    private AlertDialog dialog;
    /**
     * Indexes of picked upper-left tiles, added and removed by their click handlers; neither
     * rebuild method clears this list, so entries stay in it across a deck switch.
     */
    ArrayList<Integer> upperSelectedSeats = new ArrayList<Integer>();

    /**
     * Rebuilds the lower deck: clears all three columns, then fills the left column with tall
     * tiles, the right seat column with short tiles and the right bed column with tall tiles. Each
     * column is built in its own try block, so a failure in one is printed and the others are
     * still drawn.
     */
    private void set_lower_seats() {
        leftSeatLayout.removeAllViews();
        rightSeatLayout.removeAllViews();
        rightBedLayout.removeAllViews();
        selectedCount = 0;
        footerLayout.setVisibility(View.GONE);

        try {
            // Sizes are read from scaled dimension resources as pixels, so the tiles keep their
            // proportions across screen densities.
            int buttonWidth = getResources().getDimensionPixelSize(R.dimen._40sdp);
            int buttonHeight = getResources().getDimensionPixelSize(R.dimen._57sdp);


            int margin_top = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int margin_bottom = getResources().getDimensionPixelSize(R.dimen._5sdp);

            // The array is final so each click handler can reach its own tile through the captured
            // index.
            final ImageView[] iv = new ImageView[lowerLeftCount];


            for (int i = 0; i < lowerLeftCount; i++) {
                iv[i] = new ImageView(getContext());
                iv[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);


                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                params.setMargins(0, margin_top, 0, margin_bottom);

                iv[i].setLayoutParams(params);
                iv[i].setScaleType(ImageView.ScaleType.FIT_XY);

                // The tag holds the tile's state, "sel_false" for free and "sel_true" for picked;
                // the click handler reads and flips it.
                iv[i].setTag("sel_false");
                // Copying the loop index into a final local gives each handler a fixed index of
                // its own, since the changing loop variable can't be captured.
                final int id = i;
                leftSeatLayout.addView(iv[id]);

                iv[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap toggles the tile: a free tile turns green and adds one to the
                        // shared count, a picked tile turns back and takes one off; any other tag
                        // leaves both unchanged.
                        if (iv[id].getTag().toString().contentEquals("sel_false")) {
                            iv[id].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                            iv[id].setTag("sel_true");
                            selectedCount++;
                        } else if (iv[id].getTag().toString().contentEquals("sel_true")) {
                            iv[id].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                            iv[id].setTag("sel_false");
                            selectedCount -= 1;
                        }

                        // each selected seat costs 500
                        if (selectedCount > 0) {
                            // Example: three picked tiles across any columns of the deck show
                            // "Seat: 3" and 1500 after the rupee sign; once the count falls to
                            // zero the footer is hidden again.
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedCount);
                            priceText.setText("\u20B9 " + selectedCount * 500);
                        } else if (selectedCount <= 0) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                });

            }


        } catch (Exception e) {
            // The exception is printed and swallowed, so a failure in the left column still lets
            // both right columns be drawn.
            e.printStackTrace();
        }

        try {
            int buttonWidth = getResources().getDimensionPixelSize(R.dimen._35sdp);
            int buttonHeight = getResources().getDimensionPixelSize(R.dimen._30sdp);


            int margin_top = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int margin_bottom = getResources().getDimensionPixelSize(R.dimen._5sdp);

            // Right-hand single seats use a smaller, squat tile with only a bottom margin, so they
            // stack closer together than the bed tiles.
            final ImageView[] iv = new ImageView[lowerRightSeatCount];
            for (int i = 0; i < lowerRightSeatCount; i++) {
                iv[i] = new ImageView(getContext());
                iv[i].setImageResource(R.drawable.ic_rectangle_);


                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                params.setMargins(0, 0, 0, margin_bottom);

                iv[i].setLayoutParams(params);
                iv[i].setScaleType(ImageView.ScaleType.FIT_XY);

                iv[i].setTag("sel_false");
                final int id = i;
                rightSeatLayout.addView(iv[id]);


                iv[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same toggle as the left column, but swapping between the short seat
                        // images instead of the tall framed ones.
                        if (iv[id].getTag().toString().contentEquals("sel_false")) {
                            iv[id].setImageResource(R.drawable.ic_rectangle_green);
                            iv[id].setTag("sel_true");
                            selectedCount += 1;
                        } else if (iv[id].getTag().toString().contentEquals("sel_true")) {
                            iv[id].setImageResource(R.drawable.ic_rectangle_);
                            iv[id].setTag("sel_false");
                            selectedCount -= 1;
                        }

                        if (selectedCount > 0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedCount);
                            priceText.setText("\u20B9 " + selectedCount * 500);
                        } else if (selectedCount <= 0) {
                            footerLayout.setVisibility(View.GONE);
                        }

                    }
                });

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int buttonWidth = getResources().getDimensionPixelSize(R.dimen._40sdp);
            int buttonHeight = getResources().getDimensionPixelSize(R.dimen._55sdp);


            int margin_top = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int margin_bottom = getResources().getDimensionPixelSize(R.dimen._5sdp);

            // The right bed column reuses the tall framed image pair of the left column, with a
            // slightly shorter height of 55 scaled units.
            final ImageView[] iv = new ImageView[lowerRightBedCount];


            for (int i = 0; i < lowerRightBedCount; i++) {
                iv[i] = new ImageView(getContext());
                iv[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);


                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                params.setMargins(0, margin_top, 0, margin_bottom);

                iv[i].setLayoutParams(params);
                iv[i].setScaleType(ImageView.ScaleType.FIT_XY);

                iv[i].setTag("sel_false");
                final int id = i;
                rightBedLayout.addView(iv[id]);


                iv[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iv[id].getTag().toString().contentEquals("sel_false")) {
                            iv[id].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                            iv[id].setTag("sel_true");
                            selectedCount += 1;
                        } else if (iv[id].getTag().toString().contentEquals("sel_true")) {
                            iv[id].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                            iv[id].setTag("sel_false");
                            selectedCount -= 1;
                        }
                        // The footer shows the count for every tile on the deck, not just this
                        // column.
                        if (selectedCount > 0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedCount);
                            priceText.setText("\u20B9 " + selectedCount * 500);
                        } else if (selectedCount <= 0) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the upper deck the same way with two columns of equal tall tiles, the left one in
     * leftSeatLayout and the right one in rightBedLayout, so rightSeatLayout stays empty after the
     * clear.
     */
    private void set_upper_seats() {
        leftSeatLayout.removeAllViews();
        rightSeatLayout.removeAllViews();
        rightBedLayout.removeAllViews();
        selectedCount = 0;
        footerLayout.setVisibility(View.GONE);

        try {
            int buttonWidth = getResources().getDimensionPixelSize(R.dimen._40sdp);
            int buttonHeight = getResources().getDimensionPixelSize(R.dimen._55sdp);


            int margin_top = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int margin_bottom = getResources().getDimensionPixelSize(R.dimen._5sdp);

            // Upper left tiles are 40 by 55 scaled units, the same size as the upper right ones,
            // unlike the 57-unit height of the lower left tiles.
            final ImageView[] iv = new ImageView[upperLeftCount];


            for (int i = 0; i < upperLeftCount; i++) {
                iv[i] = new ImageView(getContext());
                iv[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);


                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                params.setMargins(0, margin_top, 0, margin_bottom);

                iv[i].setLayoutParams(params);
                iv[i].setScaleType(ImageView.ScaleType.FIT_XY);

                iv[i].setTag("sel_false");
                final int id = i;
                leftSeatLayout.addView(iv[id]);

                iv[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iv[id].getTag().toString().contentEquals("sel_false")) {
                            iv[id].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                            iv[id].setTag("sel_true");
                            selectedCount++;
                            // Only the upper-left handlers record the tapped index in
                            // upperSelectedSeats.
                            upperSelectedSeats.add(id);
                        } else if (iv[id].getTag().toString().contentEquals("sel_true")) {
                            iv[id].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                            iv[id].setTag("sel_false");
                            selectedCount -= 1;
                            if (upperSelectedSeats.size() >= 0) {
                                // Boxing the index makes remove drop the matching value rather
                                // than the element at that position; with the list holding just 4,
                                // remove(4) as an int would throw IndexOutOfBoundsException.
                                upperSelectedSeats.remove(Integer.valueOf(id));
                            }
                        }
                        if (selectedCount > 0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedCount);
                            priceText.setText("\u20B9 " + selectedCount * 500);
                        } else if (selectedCount <= 0) {
                            footerLayout.setVisibility(View.GONE);
                        }

                    }
                });

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int buttonWidth = getResources().getDimensionPixelSize(R.dimen._40sdp);
            int buttonHeight = getResources().getDimensionPixelSize(R.dimen._55sdp);


            int margin_top = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int margin_bottom = getResources().getDimensionPixelSize(R.dimen._5sdp);

            final ImageView[] iv = new ImageView[upperRightCount];


            for (int i = 0; i < upperRightCount; i++) {
                iv[i] = new ImageView(getContext());
                iv[i].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);


                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                params.setMargins(0, margin_top, 0, margin_bottom);

                iv[i].setLayoutParams(params);
                iv[i].setScaleType(ImageView.ScaleType.FIT_XY);

                iv[i].setTag("sel_false");
                final int id = i;
                // The upper right column fills rightBedLayout, the same container the lower deck
                // uses for its beds.
                rightBedLayout.addView(iv[id]);

                iv[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Upper right tiles only change the count and add nothing to
                        // upperSelectedSeats.
                        if (iv[id].getTag().toString().contentEquals("sel_false")) {
                            iv[id].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                            iv[id].setTag("sel_true");
                            selectedCount += 1;
                        } else if (iv[id].getTag().toString().contentEquals("sel_true")) {
                            iv[id].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                            iv[id].setTag("sel_false");
                            selectedCount -= 1;
                        }
                        if (selectedCount > 0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedCount);
                            priceText.setText("\u20B9 " + selectedCount * 500);
                        } else if (selectedCount <= 0) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                });

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once the fragment's view exists, so replaceFonts can walk the inflated tree returned by
     * getView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bus_details, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        leftSeatLayout = (LinearLayout) rootView.findViewById(R.id.left_seat);
        rightSeatLayout = (LinearLayout) rootView.findViewById(R.id.right_seat);
        footerLayout = (LinearLayout) rootView.findViewById(R.id.footer);
        rightBedLayout = (LinearLayout) rootView.findViewById(R.id.right_bed);
        infoLayout = (RelativeLayout) rootView.findViewById(R.id.info);
        lowerButton = (Button) rootView.findViewById(R.id.lower);
        upperButton = (Button) rootView.findViewById(R.id.upper);
        doneButton = (Button) rootView.findViewById(R.id.done);
        seatText = (TextView) rootView.findViewById(R.id.seat);
        priceText = (TextView) rootView.findViewById(R.id.price);
        // The dialog must be created before the listener below is attached to its rootLayout.
        dialog = new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // Fixed counts: the lower deck gets 6 tiles on the left plus 4 seats and 4 beds on the
        // right, and the upper deck gets 6 on each side.
        lowerLeftCount = 6;
        lowerRightSeatCount = 4;
        lowerRightBedCount = 4;
        upperLeftCount = 6;
        upperRightCount = 6;
        // The host activity must be a Dashboard or the cast throws; its shared heading is retitled
        // for this screen.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Bus Tickets");
        dashboard.heading.setTextSize(16);
        // The lower deck is drawn first, and its button is highlighted to match.
        deck = "lower";
        lowerButton.setBackgroundResource(R.color.active);
        lowerButton.setTextColor(getResources().getColor(R.color.white));
        if (deck.contentEquals("lower")) {
            set_lower_seats();
        }


        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
        // Tapping anywhere on the dialog's root layout closes it.
        dialog.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Switching decks redraws from scratch, so picks made on the other deck vanish from the
        // screen and from the count.
        lowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deck = "lower";
                lowerButton.setBackgroundResource(R.color.active);
                lowerButton.setTextColor(getResources().getColor(R.color.white));
                // The other deck button goes back to the plain colours, so only the deck on screen
                // stays highlighted.
                upperButton.setBackgroundResource(R.color.validity);
                upperButton.setTextColor(getResources().getColor(R.color.black));
                // Rebuilding brings the tiles back unselected and resets selectedCount.
                set_lower_seats();
            }
        });

        upperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deck = "upper";
                upperButton.setBackgroundResource(R.color.active);
                upperButton.setTextColor(getResources().getColor(R.color.white));
                lowerButton.setBackgroundResource(R.color.validity);
                lowerButton.setTextColor(getResources().getColor(R.color.black));
                // Same rebuild for the upper deck. Tiles come back unselected, and selectedCount
                // is reset.
                set_upper_seats();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the payment screen is created and loaded here; the picked seats and price
                // are not handed to it in this handler.
                payment_bus pb = new payment_bus();
                ((Dashboard) getActivity()).load_fragment(pb);
            }
        });
        return rootView;
    }

    /**
     * Full-screen translucent dialog with the bus info layout; rootLayout is looked up in the
     * constructor so the fragment can attach its dismiss listener right after creating the dialog.
     */
    public static class AlertDialog extends Dialog {
        RelativeLayout rootLayout;

        public AlertDialog(Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.bus_info_dialog);
            rootLayout = (RelativeLayout) findViewById(R.id.rl);
        }
    }
}
