/*
 * Lets the user pick one symbol image from two grids, strength and endurance, shown one at a time
 * under two tab labels. The chosen drawable id goes back to the caller as the "IMGID" extra with
 * RESULT_OK. setLayout fills each grid with one SymbolVO per drawable id in the matching array.
 * Both grid click handlers share the single selData field, so a pick in either grid clears the
 * previous pick wherever it was. onClickTab switches which grid is visible, and onClickDone
 * returns the pick, doing nothing until one exists.
 */
package jalveno.challenge.ui.team;

import jalveno.base.common.CommonFc;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

public class ChallengeTeamStartCreateNameSymbol extends BaseActivity {

    private GridView gvStrength, gvEndurance;
    private TextView tvStrength, tvEndurance;
    /**
     * The one current pick across both grids. It is null until the first tap, and it is the only
     * source of the result in onClickDone.
     */
    private SymbolVO selData;
    private ChallengeTeamStartCreateNameSymbolStrengthAdapter gvStrengthAdapter, gvEnduranceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.challenge_team_start_create_name_symbol);
        setTitle();

        // setLayout relies on strengthImg and enduranceImg already being filled. Field
        // initializers run when the activity object is constructed, before onCreate, so they are.
        setLayout();

        // A failure in the tracking call is caught and logged so it cannot stop the screen from
        // opening.
        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch(Exception e) {
            Log.d("", "Exception");
        }
    }

    private void setLayout() {
        //STRENGTH
        tvStrength = (TextView) findViewById(R.id.tvStrength);
        // Marks the strength tab as the selected label at start; onClickTab later keeps exactly
        // one of the two labels selected.
        tvStrength.setSelected(true);
        tvEndurance = (TextView) findViewById(R.id.tvEndurance);
        gvStrength = (GridView) findViewById(R.id.gvStrength);
        // Creates one SymbolVO per drawable id, in array order, so grid position i maps to
        // strengthImg[i]. For example, tapping position 4 picks the item holding strength_5.
        for (int i = 0; i < strengthImg.length; i++) {
            SymbolVO data = new SymbolVO();
            data.setImageIdl(strengthImg[i]);
            strengthArray.add(data);
        }
        gvStrengthAdapter = new ChallengeTeamStartCreateNameSymbolStrengthAdapter(mContext, strengthArray);
        gvStrength.setAdapter(gvStrengthAdapter);
        gvStrength.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unchecks the earlier pick first, which may live in the endurance list, so at
                // most one SymbolVO is checked across both lists.
                if (selData != null)
                    selData.setCheck(false);
                selData = strengthArray.get(position);
                selData.setCheck(true);

                // Both adapters are refreshed, not only this grid's, because the item just
                // unchecked may belong to the other grid and its view would otherwise keep showing
                // the old check.
                gvStrengthAdapter.notifyDataSetChanged();
                gvEnduranceAdapter.notifyDataSetChanged();
            }
        });

        //ENDURANCE
        gvEndurance = (GridView) findViewById(R.id.gvEndurance);
        for (int i = 0; i < enduranceImg.length; i++) {
            SymbolVO data = new SymbolVO();
            data.setImageIdl(enduranceImg[i]);
            enduranceArray.add(data);
        }
        gvEnduranceAdapter = new ChallengeTeamStartCreateNameSymbolStrengthAdapter(mContext, enduranceArray);
        gvEndurance.setAdapter(gvEnduranceAdapter);
        gvEndurance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same steps as the strength handler but reading from enduranceArray, so selData
                // stays shared between the two grids.
                if (selData != null)
                    selData.setCheck(false);
                selData = enduranceArray.get(position);
                selData.setCheck(true);

                gvStrengthAdapter.notifyDataSetChanged();
                gvEnduranceAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Called with the tapped tab view. tvStrength shows the strength grid and hides the other, and
     * any other view, not just tvEndurance, shows the endurance grid. Switching tabs leaves
     * selData untouched, so a pick made on the now hidden grid survives.
     */
    public void onClickTab(View v) {
        if (v == tvStrength) {
            tvStrength.setSelected(true);
            gvStrength.setVisibility(View.VISIBLE);
            tvEndurance.setSelected(false);
            gvEndurance.setVisibility(View.GONE);
        } else {
            tvStrength.setSelected(false);
            gvStrength.setVisibility(View.GONE);
            tvEndurance.setSelected(true);
            gvEndurance.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the chosen drawable resource id to the caller under "IMGID" and closes. With no pick
     * yet, the tap is ignored and the screen stays open.
     */
    public void onClickDone(View v) {
        if (selData == null)
            return;
        Intent intent = new Intent();
        intent.putExtra("IMGID", selData.getImageIdl());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Backing lists for the two grids, filled in setLayout. The adapters are built on these same
     * lists, and the click handlers index them by grid position.
     */
    private ArrayList<SymbolVO> strengthArray = new ArrayList<SymbolVO>();
    private ArrayList<SymbolVO> enduranceArray = new ArrayList<SymbolVO>();

    /**
     * One hundred drawable ids each for the strength and endurance sets, in numbered order; list
     * positions follow this order.
     */
    private int[] strengthImg = {R.drawable.strength_1, R.drawable.strength_2, R.drawable.strength_3, R.drawable.strength_4, R.drawable.strength_5,
            R.drawable.strength_6, R.drawable.strength_7, R.drawable.strength_8, R.drawable.strength_9, R.drawable.strength_10,
            R.drawable.strength_11, R.drawable.strength_12, R.drawable.strength_13, R.drawable.strength_14, R.drawable.strength_15,
            R.drawable.strength_16, R.drawable.strength_17, R.drawable.strength_18, R.drawable.strength_19, R.drawable.strength_20,
            R.drawable.strength_21, R.drawable.strength_22, R.drawable.strength_23, R.drawable.strength_24, R.drawable.strength_25,
            R.drawable.strength_26, R.drawable.strength_27, R.drawable.strength_28, R.drawable.strength_29, R.drawable.strength_30,
            R.drawable.strength_31, R.drawable.strength_32, R.drawable.strength_33, R.drawable.strength_34, R.drawable.strength_35,
            R.drawable.strength_36, R.drawable.strength_37, R.drawable.strength_38, R.drawable.strength_39, R.drawable.strength_40,
            R.drawable.strength_41, R.drawable.strength_42, R.drawable.strength_43, R.drawable.strength_44, R.drawable.strength_45,
            R.drawable.strength_46, R.drawable.strength_47, R.drawable.strength_48, R.drawable.strength_49, R.drawable.strength_50,
            R.drawable.strength_51, R.drawable.strength_52, R.drawable.strength_53, R.drawable.strength_54, R.drawable.strength_55,
            R.drawable.strength_56, R.drawable.strength_57, R.drawable.strength_58, R.drawable.strength_59, R.drawable.strength_60,
            R.drawable.strength_61, R.drawable.strength_62, R.drawable.strength_63, R.drawable.strength_64, R.drawable.strength_65,
            R.drawable.strength_66, R.drawable.strength_67, R.drawable.strength_68, R.drawable.strength_69, R.drawable.strength_70,
            R.drawable.strength_71, R.drawable.strength_72, R.drawable.strength_73, R.drawable.strength_74, R.drawable.strength_75,
            R.drawable.strength_76, R.drawable.strength_77, R.drawable.strength_78, R.drawable.strength_79, R.drawable.strength_80,
            R.drawable.strength_81, R.drawable.strength_82, R.drawable.strength_83, R.drawable.strength_84, R.drawable.strength_85,
            R.drawable.strength_86, R.drawable.strength_87, R.drawable.strength_88, R.drawable.strength_89, R.drawable.strength_90,
            R.drawable.strength_91, R.drawable.strength_92, R.drawable.strength_93, R.drawable.strength_94, R.drawable.strength_95,
            R.drawable.strength_96, R.drawable.strength_97, R.drawable.strength_98, R.drawable.strength_99, R.drawable.strength_100};

    private int[] enduranceImg = {R.drawable.endurance_1, R.drawable.endurance_2, R.drawable.endurance_3, R.drawable.endurance_4, R.drawable.endurance_5,
            R.drawable.endurance_6, R.drawable.endurance_7, R.drawable.endurance_8, R.drawable.endurance_9, R.drawable.endurance_10,
            R.drawable.endurance_11, R.drawable.endurance_12, R.drawable.endurance_13, R.drawable.endurance_14, R.drawable.endurance_15,
            R.drawable.endurance_16, R.drawable.endurance_17, R.drawable.endurance_18, R.drawable.endurance_19, R.drawable.endurance_20,
            R.drawable.endurance_21, R.drawable.endurance_22, R.drawable.endurance_23, R.drawable.endurance_24, R.drawable.endurance_25,
            R.drawable.endurance_26, R.drawable.endurance_27, R.drawable.endurance_28, R.drawable.endurance_29, R.drawable.endurance_30,
            R.drawable.endurance_31, R.drawable.endurance_32, R.drawable.endurance_33, R.drawable.endurance_34, R.drawable.endurance_35,
            R.drawable.endurance_36, R.drawable.endurance_37, R.drawable.endurance_38, R.drawable.endurance_39, R.drawable.endurance_40,
            R.drawable.endurance_41, R.drawable.endurance_42, R.drawable.endurance_43, R.drawable.endurance_44, R.drawable.endurance_45,
            R.drawable.endurance_46, R.drawable.endurance_47, R.drawable.endurance_48, R.drawable.endurance_49, R.drawable.endurance_50,
            R.drawable.endurance_51, R.drawable.endurance_52, R.drawable.endurance_53, R.drawable.endurance_54, R.drawable.endurance_55,
            R.drawable.endurance_56, R.drawable.endurance_57, R.drawable.endurance_58, R.drawable.endurance_59, R.drawable.endurance_60,
            R.drawable.endurance_61, R.drawable.endurance_62, R.drawable.endurance_63, R.drawable.endurance_64, R.drawable.endurance_65,
            R.drawable.endurance_66, R.drawable.endurance_67, R.drawable.endurance_68, R.drawable.endurance_69, R.drawable.endurance_70,
            R.drawable.endurance_71, R.drawable.endurance_72, R.drawable.endurance_73, R.drawable.endurance_74, R.drawable.endurance_75,
            R.drawable.endurance_76, R.drawable.endurance_77, R.drawable.endurance_78, R.drawable.endurance_79, R.drawable.endurance_80,
            R.drawable.endurance_81, R.drawable.endurance_82, R.drawable.endurance_83, R.drawable.endurance_84, R.drawable.endurance_85,
            R.drawable.endurance_86, R.drawable.endurance_87, R.drawable.endurance_88, R.drawable.endurance_89, R.drawable.endurance_90,
            R.drawable.endurance_91, R.drawable.endurance_92, R.drawable.endurance_93, R.drawable.endurance_94, R.drawable.endurance_95,
            R.drawable.endurance_96, R.drawable.endurance_97, R.drawable.endurance_98, R.drawable.endurance_99, R.drawable.endurance_100};
}
