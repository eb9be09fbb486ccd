/*
 * Pager adapter that builds one page per entry of the challenge list. Position 0 is the dashboard
 * fragment, position 1 is the challenge fragment, and later positions get a fragment chosen by
 * that entry's challenge type. setData swaps in a new list with the first COMMUNITY challenge
 * moved to the end. instantiateItem and destroyItem keep a map from position to fragment for the
 * pages that are currently live.
 */
package com.bravimex.accl.bodykey.ui.maindash;

import jalveno.base.interfaces.ChallengeChallengeInfoVO;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

// 메인화면의 ViewPager와 Adapter를 연결하기 위한 Class
public class MainDashFragmentAdapter extends FragmentStatePagerAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    private ArrayList<ChallengeChallengeInfoVO> myChallenge;

    /**
     * Starts with an empty list, so getCount is 0 until setData is called.
     */
    public MainDashFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        myChallenge = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {

        // Positions 0 and 1 ignore their entries' types, but those entries still count toward
        // getCount. From position 2 on, SINGLE, ONE, COMMUNITY and GROUP each pick a fragment, and
        // any other type, including null, gets MainDashChallengeCNFragment.
        if (position == 0) {
            return new MainDashFragment(mContext, myChallenge);

        } else if (position == 1) {

            return new MainDashChallengeFragment(mContext, myChallenge);

        } else if ("SINGLE".equals(myChallenge.get(position).getChallengeType())) {

            return new MainDashStarChallengeFragment(mContext, myChallenge, position);

        } else if ("ONE".equals(myChallenge.get(position).getChallengeType())) {

            return new MainDashOneToOneFragment(mContext, myChallenge, position);

        } else if ("COMMUNITY".equals(myChallenge.get(position).getChallengeType())) {

            return new MainDashCommunityFragment(mContext, myChallenge, position);

        } else if ("GROUP".equals(myChallenge.get(position).getChallengeType())) {

            return new MainDashGroupToGroupFragment(mContext, myChallenge, position);

        } else
            return new MainDashChallengeCNFragment(mContext, myChallenge, position);
    }

    /**
     * Returns the first index from 2 on whose type equals type, or otherwise the list size (2 for
     * lists of two or fewer). For example, with GROUP at index 3 of five entries, "GROUP" gives 3
     * and "ONE" gives 5.
     */
    public int getPosition(String type) {

        int nPerPosition = 2;

        for (int i = 2; i < myChallenge.size(); i++) {
            if (myChallenge.get(i).getChallengeType() != null && myChallenge.get(i).getChallengeType().equals(type))
                return nPerPosition;
            nPerPosition++;

        }

        return nPerPosition;
    }

    @Override
    public int getCount() {
        return myChallenge.size();
    }

    /**
     * Keeps the caller's list object itself, so moving the community entry also reorders the
     * caller's list. Only the first COMMUNITY entry is moved.
     */
    public void setData(final ArrayList<ChallengeChallengeInfoVO> myChallenge) {
        this.myChallenge = myChallenge;
        ChallengeChallengeInfoVO tempChallenge = null;
        for (ChallengeChallengeInfoVO challengeInfoVO : this.myChallenge) {
            if (challengeInfoVO.getChallengeType() != null && challengeInfoVO.getChallengeType().equals("COMMUNITY")) {
                tempChallenge = challengeInfoVO;
                break;
            }
        }

        // 커뮤니티 챌린지는 맨 뒤로 이동
        if (tempChallenge != null) {
            this.myChallenge.remove(tempChallenge);
            this.myChallenge.add(tempChallenge);
        }

        tmpDataGraph = new LinearLayout[myChallenge.size()];
        tmpDataIndex = new int[myChallenge.size()];

        for (LinearLayout i : tmpDataGraph) {
            i = null;
        }
        for (int i : tmpDataIndex) {
            i = 0;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // getRegisteredFragment returns null for any position not put here or already removed by
        // destroyItem.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    private LinearLayout[] tmpDataGraph = null;
    private int[] tmpDataIndex;

}
