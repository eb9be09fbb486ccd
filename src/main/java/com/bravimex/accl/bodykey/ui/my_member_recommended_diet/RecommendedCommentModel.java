/*
 * Holds one recommended-diet response that Gson parses: a free-text comment plus food entries,
 * each with a name, a quantity and a meal-time code used to pick its screen section.
 */
package com.bravimex.accl.bodykey.ui.my_member_recommended_diet;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendedCommentModel implements Serializable {

    private static final long serialVersionUID = -7065455991642025830L;

    public String Comment;

    public ArrayList<FoodList> FoodList;

    public class FoodList implements Serializable{

        private static final long serialVersionUID = 8715751374614273581L;

        public String FoodName;
        public String FoodQuan;
        public String MealTime;

    }

}
