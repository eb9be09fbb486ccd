package jalveno.challenge.ui.single;

import java.io.Serializable;

/**
 * 身体資料
 */
public class MyPhotoVO implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * field changes. Changing it makes those instances fail to deserialize.
     */
    private static final long serialVersionUID = -5682264329580893822L;

    /**
     * 第几周
     */
    public String Week;
    /**
     * 照片 1 Code Before
     */
    public String BeforeImage;
    /**
     * 照片 1 State Before
     */
    public String BeforeImageState;
    /**
     * 照片 1 Comment Before
     */
    public String BeforeImageComment;
    /**
     * 照片 1 Code After
     */
    public String AfterImage;
    /**
     * 照片 1 State After
     */
    public String AfterImageState;
    /**
     * 照片 1 Comment After
     */
    public String AfterImageComment;
    /**
     * 照片 2 Code Before
     */
    public String BeforeImage1;
    /**
     * 进度照片 1, 2 (the profile shows them between before and after)
     */
    public String ProgressImage1;
    public String ProgressImage2;
    public String ProgressImage1State;
    public String ProgressImage1Comment;
    /**
     * 照片 2 Code After
     */
    public String AfterImage1;
    public String ProgressImage2State;
    public String ProgressImage2Comment;
    /**
     * 照片 3 Code Before
     */
    public String BeforeImage2;
    /**
     * 照片 3 Code After
     */
    public String AfterImage2;
    /**
     * 照片 4 Code Before
     */
    public String BeforeImage3;
    /**
     * 照片 4 Code After
     */
    public String AfterImage3;
    /**
     * 体重 Before
     */
    public String BeforeWT;
    /**
     * 体重 After
     */
    public String AfterWT;
    /**
     * 体脂肪 Before
     */
    public String BeforePBF;
    /**
     * 体脂肪 After
     */
    public String AfterPBF;
    /**
     * This defaults to false when the source data does not set it.
     */
    public boolean IsPublicPicture;

}
