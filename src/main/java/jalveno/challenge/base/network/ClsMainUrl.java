/*
 * Builds and sends POST requests to the app's backend, with one static method per server endpoint.
 * Each method joins URL_PARENT (or, for GetChatAll, a second address from ServerAddress.of) to a
 * fixed path, turns its arguments into a JSON text body, and hands context, handler, URL and body
 * to a new ClsServerRequest through byPost(...).start(). Bodies are built in one of three ways:
 * string concatenation around JSONObject.quote, the caller's own JSONObject sent through
 * toString(), or a fresh JSONObject filled with putOpt. The class holds no mutable state and
 * enforces no call order. Every method returns void and passes the Handler through unchanged to
 * ClsServerRequest.
 */
package jalveno.challenge.base.network;

import jalveno.base.network.ServerAddress;
import jalveno.base.network.ClsServerRequest;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Has only static members, so callers never create an instance. The constants below are the only
 * data that calls have in common.
 */
public class ClsMainUrl {
    /**
     * Root address for every request in this class except GetChatAll. As a static final field it
     * is resolved once, when the class is initialised, so all methods build on the same value.
     */
    public static final String URL_PARENT = ServerAddress.of("https://app-api.example");
    /**
     * URL_PARENT with the fixed suffix /wcf/sea appended. It must stay declared after URL_PARENT,
     * because static initialisers run in textual order and a forward reference to URL_PARENT here
     * would not compile.
     */
    public static final String URL_API_BASE = URL_PARENT + "/wcf/sea";
    /**
     * Holds only a path and query prefix, with no host, so a caller has to add a base address in
     * front. The query ends in "ChallengeID=", so the ID is appended directly: with ID 42 the tail
     * reads ChallengeDescription?ChallengeID=42.
     */
    public static final String CHALLENGE_DESCRIPTION = "/Challenge/WebView/ChallengeDescription?ChallengeID=";

    /**
     * Sends a fixed literal body naming the platform, so it needs no caller data. It posts to
     * /main/AppVersionCheck, which is a separate endpoint from CheckAppVersion further down; that
     * method sends a caller-built object to /Challenge/UserService instead.
     */
    public static void getAppVersion(Context context, Handler handler) {
        String url = URL_PARENT + "/main/AppVersionCheck";
        StringBuilder datas = new StringBuilder("{\"OsType\":\"Android\"}");
        // A new ClsServerRequest is created and started on every call, here and in every other
        // method, so no request object is reused or shared between two calls.
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 分配账号&修改密码
     */
    public static void ForgotPassword_Email(Context context, Handler handler, String email) {
        // The email variant sits under /Challenge/UserService, while the phone variant below uses
        // the /User root. They are two separate endpoints, not one endpoint that accepts either
        // key.
        String url = URL_PARENT + "/Challenge/UserService/ForgotPassword_Email";
        // JSONObject.quote wraps the value in double quotes and escapes embedded quotes and
        // backslashes. An input of a"b therefore yields the valid body {"Email":"a\"b"} rather
        // than breaking the hand-built object.
        String userInfo = "{\"Email\":" + JSONObject.quote(email) + "}";
        StringBuilder datas = new StringBuilder(userInfo);
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 分配账号&修改密码
     */
    public static void ForgotPassword_Phone(Context context, Handler handler, String phone) {
        // Builds a one-key object by hand. Because the value passes through JSONObject.quote, a
        // phone number made only of digits is still sent as a JSON string, not as a number.
        String url = URL_PARENT + "/User/ForgotPassword_Phone";
        String userInfo = "{\"Phone\":" + JSONObject.quote(phone) + "}";
        StringBuilder datas = new StringBuilder(userInfo);
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void CheckBodykeyUser(Context context, Handler handler, String phone) {
        // Uses the same body shape as ForgotPassword_Phone ({"Phone":...}) and the same /User
        // root; only the endpoint name differs.
        String url = URL_PARENT + "/User/CheckBodykeyUser";
        String userInfo = "{\"Phone\":" + JSONObject.quote(phone) + "}";
        StringBuilder datas = new StringBuilder(userInfo);
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }
    /**
     * 登录
     */
    public static void Login(Context context, Handler handler, JSONObject loginInfo) {
        // The caller builds the whole request object, and this method adds no keys of its own.
        // loginInfo must not be null, because toString() is called on it before any request starts
        // and would throw NullPointerException.
        String url = URL_PARENT + "/Challenge/UserServiceT/Login";
        StringBuilder datas = new StringBuilder(loginInfo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 登录状态获取
     */
    public static void GetLoginInfo(Context context, Handler handler, JSONObject loginInfo) {
        // Like Login, forwards the caller's object unchanged. It posts to the UserService service
        // rather than UserServiceT, so the two calls are separate endpoints even though their
        // parameter types match.
        String url = URL_PARENT + "/Challenge/UserService/GetLoginInfo";
        StringBuilder datas = new StringBuilder(loginInfo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }


    /**
     * 注册检查
     */
    public static void SignupCheck(Context context, Handler handler, JSONObject userInfo) {
        // SignupCheck and Signup below take the same parameter type but post to different services
        // (UserService and UserServiceT). Both send the caller's object as is, so every key name
        // is set by the calling code.
        String url = URL_PARENT + "/Challenge/UserService/SignupCheck";
        StringBuilder datas = new StringBuilder(userInfo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 会员登録
     */
    public static void Signup(Context context, Handler handler, JSONObject userInfo) {
        String url = URL_PARENT + "/Challenge/UserServiceT/Signup";
        StringBuilder datas = new StringBuilder(userInfo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 入門教程の実施
     */
    public static void CompleteTutorial(Context context, Handler handler, JSONObject userInfo) {
        // Forwards the caller's object unchanged. The method adds no keys and does no checks, so
        // the server sees exactly what the caller assembled.
        String url = URL_PARENT + "/Challenge/UserService/CompleteTutorial";
        StringBuilder datas = new StringBuilder(userInfo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 个人资料获取
     */
    public static void GetProfile(Context context, Handler handler, JSONObject profileInfo) {
        // GetProfile and ModifyProfile both post to UserServiceT and each forwards its own
        // caller-built object. Nothing here links the result of one call to the other.
        String url = URL_PARENT + "/Challenge/UserServiceT/GetProfile";
        StringBuilder datas = new StringBuilder(profileInfo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 个人资料変更
     */
    public static void ModifyProfile(Context context, Handler handler, JSONObject modiInfo) {
        String url = URL_PARENT + "/Challenge/UserServiceT/ModifyProfile";
        StringBuilder datas = new StringBuilder(modiInfo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 通知一覧
     */
    public static void GetNoticeList(Context context, Handler handler, String uid) {
        // This String overload posts a one-key UID body to /User/GetNoticeList, while the
        // JSONObject overload further down posts to /Challenge/UserServiceT/GetNoticeList. The
        // static type of the third argument picks the overload, and a bare null literal there
        // would not compile because both overloads match.
        String url = URL_PARENT + "/User/GetNoticeList";
        String userInfo = "{\"UID\":" + JSONObject.quote(uid) + "}";
        StringBuilder datas = new StringBuilder(userInfo);
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 挑战历史获取
     */
    public static void GetChallengeHistory(Context context, Handler handler, String uid) {
        // Sends a UID-only body like GetChallengeList, and both sit under the /ChallengeT root.
        // getChallengeHistoryData further down is a separate endpoint under
        // /Challenge/ChallengeServiceT that sends a fixed body.
        String url = URL_PARENT + "/ChallengeT/GetChallengeHistory";
        String challengehistory = "{\"UID\":" + JSONObject.quote(uid) + "}";
        StringBuilder datas = new StringBuilder(challengehistory);
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 通知削除
     */
    public static void DeleteNotice(Context context, Handler handler, String delNoticeInfo) {
        String url = URL_PARENT + "/User/DeleteNotice";
        // The String parameter holds the notice ID itself, not a serialised object, and it becomes
        // the value of the NoticeID key.
        String userInfo = "{\"NoticeID\":" + JSONObject.quote(delNoticeInfo) + "}";
        StringBuilder datas = new StringBuilder(userInfo);
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 挑战列表获取
     */
    public static void GetChallengeList(Context context, Handler handler, String uid) {
        // Same one-key UID body as GetChallengeHistory and the String overload of GetNoticeList,
        // built by concatenation around JSONObject.quote.
        String url = URL_PARENT + "/ChallengeT/GetChallengeList";
        String userInfo = "{\"UID\":" + JSONObject.quote(uid) + "}";
        StringBuilder datas = new StringBuilder(userInfo);
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 发表评论
     */
    public static void SetComment(Context context, Handler handler, String uid,String challengeId,String teamId,String commentType,String comment) {
        String url = URL_PARENT + "/ChallengeT/SetComment";
        // The five String arguments map to five keys in parameter order: uid, challengeId, teamId,
        // commentType, comment. Free text in comment goes through JSONObject.quote like the IDs,
        // so quotes or newlines typed by a user are escaped. Swapping two String arguments at a
        // call site still compiles but sends the values under the wrong keys.
        String userInfo = "{\"UID\":" + JSONObject.quote(uid) + ",\"ChallengeID\":" + JSONObject.quote(challengeId) + ",\"TeamID\":" + JSONObject.quote(teamId) + ",\"CommentType\":" + JSONObject.quote(commentType) + ",\"Comment\":" + JSONObject.quote(comment) + "}";
        StringBuilder datas = new StringBuilder(userInfo);
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 删除评论
     */
    public static void DeleteComment(Context context, Handler handler, String uid,String commentId) {
        String url = URL_PARENT + "/ChallengeT/DeleteComment";
        // Sends two quoted keys, UID and CommentID, to the same /ChallengeT root as SetComment.
        String userInfo = "{\"UID\":" + JSONObject.quote(uid) + ",\"CommentID\":" + JSONObject.quote(commentId) + "}";
        StringBuilder datas = new StringBuilder(userInfo);
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 排名获取
     */
    public static void GetRanking(Context context, Handler handler, String uid,String challengeId,String challengeType) {
        // Posts to the /ChallengeT root, unlike the GetRanking_* family further down, whose
        // methods send caller-built objects to /Challenge/ChallengeService and ChallengeServiceT
        // paths.
        String url = URL_PARENT + "/ChallengeT/GetRanking";
        // The arguments map by position to UID, ChallengeID and ChallengeType.
        // Each value goes through JSONObject.quote, so it is always sent as a
        // JSON string.
        String userInfo = "{\"UID\":" + JSONObject.quote(uid) + ",\"ChallengeID\":" + JSONObject.quote(challengeId) + ",\"ChallengeType\":" + JSONObject.quote(challengeType) + "}";
        StringBuilder datas = new StringBuilder(userInfo);
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 団队作成
     */
    public static void CreateTeam(Context context, Handler handler, JSONObject CreateTeamInfo) {
        // CreateTeam posts to ChallengeServiceT, while DeleteTeam below posts to ChallengeService.
        // Each forwards its own caller-built object.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/CreateTeam";
        StringBuilder datas = new StringBuilder(CreateTeamInfo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 団队解散
     */
    public static void DeleteTeam(Context context, Handler handler, JSONObject DeleteTeamInfo) {
        String url = URL_PARENT + "/Challenge/ChallengeService/DeleteTeam";
        StringBuilder datas = new StringBuilder(DeleteTeamInfo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 点赞
     */
    public static void SetChallengeLike(Context context, Handler handler, JSONObject SetLikeInfo) {
        // Sends the caller's object to ChallengeService. The separate SetUserLike further down
        // targets UserService with its own object.
        String url = URL_PARENT + "/Challenge/ChallengeService/SetChallengeLike";
        StringBuilder datas = new StringBuilder(SetLikeInfo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 全挑战制信息获取
     */
    public static void GetAllChallengeState(Context context, Handler handler, JSONObject GetAllChallengeState) {
        // GetAllChallengeState and GetChallengeInfo below both forward caller objects to
        // ChallengeService and differ only in endpoint name.
        String url = URL_PARENT + "/Challenge/ChallengeService/GetAllChallengeState";
        StringBuilder datas = new StringBuilder(GetAllChallengeState.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 挑战制信息获取
     */
    public static void GetChallengeInfo(Context context, Handler handler, JSONObject GetChallengeInfo) {
        String url = URL_PARENT + "/Challenge/ChallengeService/GetChallengeInfo";
        StringBuilder datas = new StringBuilder(GetChallengeInfo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 挑战制dashboard
     */
    public static void GetChallengeDashboard(Context context, Handler handler, String ChallengeType, String ChallengeID) {
        // Unlike its neighbours, this method builds the body itself from two Strings, so the
        // caller never touches JSON.
        String url = URL_PARENT + "/Challenge/ChallengeService/GetChallengeDashboard";
        JSONObject GetDashboard = new JSONObject();
        try {
            // putOpt does nothing when the value is null, so a null ChallengeType leaves that key
            // out of the body entirely.
            GetDashboard.putOpt("ChallengeType", ChallengeType);
            // TextUtils.isEmpty is true for null and for a zero-length string, and either case
            // omits ChallengeID. For example, ("2", "") sends only {"ChallengeType":"2"}, while
            // ("2", "15") also adds "ChallengeID":"15".
            if (!TextUtils.isEmpty(ChallengeID)) {
                GetDashboard.putOpt("ChallengeID", ChallengeID);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Serialises the object built above; if neither key was added the body is {}.
        StringBuilder datas = new StringBuilder(GetDashboard.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();

    }

    /**
     * 参加挑战制
     */
    public static void JoinChallenge(Context context, Handler handler, JSONObject JoinChallengeInfo) {
        // JoinChallenge posts to ChallengeServiceT, while StartChallenge, RestartChallenge and
        // SetTeamReady below post to ChallengeService. All four forward caller objects unchanged,
        // and this class enforces no order among them.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/JoinChallenge";
        StringBuilder datas = new StringBuilder(JoinChallengeInfo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 挑战制开始
     */
    public static void StartChallenge(Context context, Handler handler, JSONObject StartChallengeInfo) {
        String url = URL_PARENT + "/Challenge/ChallengeService/StartChallenge";
        StringBuilder datas = new StringBuilder(StartChallengeInfo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 挑战重启
     */
    public static void RestartChallenge(Context context, Handler handler, JSONObject RestartChallengeInfo) {
        String url = URL_PARENT + "/Challenge/ChallengeService/RestartChallenge";
        StringBuilder datas = new StringBuilder(RestartChallengeInfo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 准备OK
     */
    public static void SetTeamReady(Context context, Handler handler, JSONObject TeamReadyInfo) {
        // Sends the caller's object as is; any team or challenge identifiers must already be
        // inside it.
        String url = URL_PARENT + "/Challenge/ChallengeService/SetTeamReady";
        StringBuilder datas = new StringBuilder(TeamReadyInfo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * MasterCode确认(南亚)
     */
    public static void JalveNo_ValidationMasterCode(Context context, Handler handler, JSONObject MasterCodeInfo) {
        // Goes to the /sea/JalveNo_Interface_ServiceT service outside the /Challenge tree. ADA
        // validation and bravimexLogin below use the same service.
        String url = URL_PARENT + "/sea/JalveNo_Interface_ServiceT/JalveNo_ValidationMasterCode";
        StringBuilder datas = new StringBuilder(MasterCodeInfo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * ADA确认(南亚)
     */
    public static void JalveNo_ValidationADANo(Context context, Handler handler, JSONObject AdaNoInfo) {
        // Same service as the master-code check; only the final path segment differs.
        String url = URL_PARENT + "/sea/JalveNo_Interface_ServiceT/JalveNo_ValidationADANo";
        StringBuilder datas = new StringBuilder(AdaNoInfo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 会员账号登录(南亚)
     */
    public static void bravimexLogin(Context context, Handler handler, JSONObject bravimexLogin) {
        // The method name and the endpoint differ: this call posts to CheckBravimexMember.
        String url = URL_PARENT + "/sea/JalveNo_Interface_ServiceT/CheckBravimexMember";
        StringBuilder datas = new StringBuilder(bravimexLogin.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 查找队员
     */
    public static void FindMember(Context context, Handler handler, JSONObject FindMember) {
        // FindMember, FindTeam, InviteTeam and InviteMember all forward caller objects to
        // ChallengeService. The search methods take no result from a previous call, so the invite
        // payloads must be assembled by the caller.
        String url = URL_PARENT + "/Challenge/ChallengeService/FindMember";
        StringBuilder datas = new StringBuilder(FindMember.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 查找团队
     */
    public static void FindTeam(Context context, Handler handler, JSONObject FindTeam) {
        String url = URL_PARENT + "/Challenge/ChallengeService/FindTeam";
        StringBuilder datas = new StringBuilder(FindTeam.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 邀请团队
     */
    public static void InviteTeam(Context context, Handler handler, JSONObject InviteTeam) {
        String url = URL_PARENT + "/Challenge/ChallengeService/InviteTeam";
        StringBuilder datas = new StringBuilder(InviteTeam.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 邀请队员
     */
    public static void InviteMember(Context context, Handler handler, JSONObject InviteMember) {
        String url = URL_PARENT + "/Challenge/ChallengeService/InviteMember";
        StringBuilder datas = new StringBuilder(InviteMember.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 队员删除
     */
    public static void DeleteTeamMember(Context context, Handler handler, JSONObject DeleteTeamMember) {
        // Removes a member through ChallengeService. The member and team identifiers come only
        // from the caller's object.
        String url = URL_PARENT + "/Challenge/ChallengeService/DeleteTeamMember";
        StringBuilder datas = new StringBuilder(DeleteTeamMember.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 邀请队列获取
     */
    public static void GetWaitingInvitationList(Context context, Handler handler, JSONObject GetList) {
        // Posts to ChallengeService. GetInvitationList further down is a different endpoint under
        // ChallengeServiceT.
        String url = URL_PARENT + "/Challenge/ChallengeService/GetWaitingInvitationList";
        StringBuilder datas = new StringBuilder(GetList.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 挑战制每日详情
     */
    public static void GetChallengeDailyInfo(Context context, Handler handler, JSONObject DailyInfo) {
        // Posts to ChallengeServiceT with the caller's object unchanged.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/GetChallengeDailyInfo";
        StringBuilder datas = new StringBuilder(DailyInfo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 创建社区
     */
    public static void CreateCommunity(Context context, Handler handler, JSONObject CreateCommunity) {
        // Forwards the caller's object to ChallengeService's CreateCommunity endpoint.
        String url = URL_PARENT + "/Challenge/ChallengeService/CreateCommunity";
        StringBuilder datas = new StringBuilder(CreateCommunity.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 邀请応答-团队模式
     */
    public static void AcceptInvitation(Context context, Handler handler, JSONObject InvitationTeam) {
        // The three AcceptInvitation methods take the same parameter type and differ only in path
        // suffix (none, _City, _WithAccessCode). The caller therefore chooses the endpoint by
        // choosing the method.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/AcceptInvitation";
        StringBuilder datas = new StringBuilder(InvitationTeam.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 邀请応答-City模式
     */
    public static void AcceptInvitation_City(Context context, Handler handler, JSONObject InvitationTeam) {
        // Same body handling as AcceptInvitation; only the _City suffix of the path changes.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/AcceptInvitation_City";
        StringBuilder datas = new StringBuilder(InvitationTeam.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 邀请応答-访问码模式
     */
    public static void AcceptInvitation_WithAccessCode(Context context, Handler handler, JSONObject InvitationTeam) {
        // Same body handling as AcceptInvitation; the path carries the _WithAccessCode suffix.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/AcceptInvitation_WithAccessCode";
        StringBuilder datas = new StringBuilder(InvitationTeam.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 邀请拒绝
     */
    public static void RejectInvitation(Context context, Handler handler, JSONObject RejectInvitation) {
        // Unlike the accept calls, this one posts to ChallengeService rather than
        // ChallengeServiceT.
        String url = URL_PARENT + "/Challenge/ChallengeService/RejectInvitation";
        StringBuilder datas = new StringBuilder(RejectInvitation.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 団队加入応答
     */
    public static void AcceptInvitationTeam(Context context, Handler handler, JSONObject AcceptInvitationTeam) {
        // A fourth accept variant, under ChallengeService rather than ChallengeServiceT like the
        // three above.
        String url = URL_PARENT + "/Challenge/ChallengeService/AcceptInvitationTeam";
        StringBuilder datas = new StringBuilder(AcceptInvitationTeam.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    ////////////////////////////////////// 排名系列接口 ///////////////////////////////////////////

    /**
     * Key排名
     */
    public static void GetRanking_Key(Context context, Handler handler, JSONObject Ranking) {
        // Each ranking method takes a caller-built object and differs from the others only in its
        // endpoint path.
        String url = URL_PARENT + "/Challenge/ChallengeService/GetRanking_Key";
        StringBuilder datas = new StringBuilder(Ranking.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * individual 排名
     */
    public static void GetRanking_Single(Context context, Handler handler, JSONObject Ranking) {
        // Posts to GetRanking_Single under ChallengeService.
        String url = URL_PARENT + "/Challenge/ChallengeService/GetRanking_Single";
        StringBuilder datas = new StringBuilder(Ranking.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 星链排名
     */
    public static void GetRanking_StarPoint(Context context, Handler handler, JSONObject Ranking) {
        // Posts to GetRanking_StarPoint under ChallengeService.
        String url = URL_PARENT + "/Challenge/ChallengeService/GetRanking_StarPoint";
        StringBuilder datas = new StringBuilder(Ranking.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 团队排名
     */
    public static void GetRanking_Team(Context context, Handler handler, JSONObject Ranking) {
        // The method name and the path differ: this call posts to GetRanking_ChallengeTeam.
        String url = URL_PARENT + "/Challenge/ChallengeService/GetRanking_ChallengeTeam";
        StringBuilder datas = new StringBuilder(Ranking.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 队员排名
     */
    public static void GetRanking_Team_MemberList(Context context, Handler handler, JSONObject Ranking) {
        // Despite the method name, this posts to GetChallengeMemberList_CN under
        // ChallengeServiceT, not to a GetRanking_ path.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/GetChallengeMemberList_CN";
        StringBuilder datas = new StringBuilder(Ranking.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 队员列表
     */
    public static void GetTeamMemberList(Context context, Handler handler, JSONObject list) {
        // Posts to GetTeamMemberList under ChallengeService with the caller's object.
        String url = URL_PARENT + "/Challenge/ChallengeService/GetTeamMemberList";
        StringBuilder datas = new StringBuilder(list.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    ////////////////////////////////////// Photo系列接口 //////////////////////////////////////////


    /**
     * feed my photo
     */

    public static void GetMyPhoto(Context context, Handler handler, JSONObject photo) {
        // GetMyPhoto and SetMyPhoto take caller-built objects. The getMyPhoto_CN and SetMyPhoto_CN
        // methods further down post to separate _CN endpoints and build their bodies from String
        // arguments.
        String url = URL_PARENT + "/Challenge/ChallengeService/GetMyPhoto";
        StringBuilder datas = new StringBuilder(photo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * feed my photo
     */
    public static void SetMyPhoto(Context context, Handler handler, JSONObject photo) {
        // Posts to SetMyPhoto under ChallengeService; any image content must already be inside the
        // caller's object.
        String url = URL_PARENT + "/Challenge/ChallengeService/SetMyPhoto";
        StringBuilder datas = new StringBuilder(photo.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 挑战建议获取
     */
    public static void GetChallengeAdvice(Context context, Handler handler, JSONObject text) {
        // GetChallengeAdvice and SetChallengeAdviceWatchVideo below share ChallengeService and
        // each forwards its own object.
        String url = URL_PARENT + "/Challenge/ChallengeService/GetChallengeAdvice";
        StringBuilder datas = new StringBuilder(text.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 观看视频
     */
    public static void SetChallengeAdviceWatchVideo(Context context, Handler handler, JSONObject text) {
        String url = URL_PARENT + "/Challenge/ChallengeService/SetChallengeAdviceWatchVideo";
        StringBuilder datas = new StringBuilder(text.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }


    /**
     * 通知列表
     */
    public static void GetNoticeList(Context context, Handler handler, JSONObject text) {
        // The JSONObject overload of GetNoticeList. It posts to UserServiceT, not to the /User
        // path used by the String overload above.
        String url = URL_PARENT + "/Challenge/UserServiceT/GetNoticeList";
        StringBuilder datas = new StringBuilder(text.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 个人信息一次性输入
     */
    public static void SetQuestInfo(Context context, Handler handler, JSONObject text) {
        // Sends the caller's object to UserService's SetQuestInfo endpoint unchanged.
        String url = URL_PARENT + "/Challenge/UserService/SetQuestInfo";
        StringBuilder datas = new StringBuilder(text.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 应用程序设置
     */
    public static void SetAppSetting(Context context, Handler handler, JSONObject text) {
        // SetAppSetting and GetAppSetting below share UserService but take separate objects.
        // Nothing here ties a read to an earlier write.
        String url = URL_PARENT + "/Challenge/UserService/SetAppSetting";
        StringBuilder datas = new StringBuilder(text.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 应用程序设置状态
     */
    public static void GetAppSetting(Context context, Handler handler, JSONObject text) {
        String url = URL_PARENT + "/Challenge/UserService/GetAppSetting";
        StringBuilder datas = new StringBuilder(text.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 版本信息
     */
    public static void CheckAppVersion(Context context, Handler handler, JSONObject text) {
        // Posts a caller-built object to /Challenge/UserService. getAppVersion at the top sends a
        // fixed body to /main/AppVersionCheck instead.
        String url = URL_PARENT + "/Challenge/UserService/CheckAppVersion";
        StringBuilder datas = new StringBuilder(text.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 聊天信息
     */
    public static void GetChatAll(Context context, Handler handler, JSONObject text) {
        // The only method not built on URL_PARENT. The chat host is resolved through
        // ServerAddress.of on every call rather than held in a constant.
        String url = ServerAddress.of("https://chat-server.example") + "/BravimexChatServer/MessageData";
        StringBuilder datas = new StringBuilder(text.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 点赞
     */

    public static void SetUserLike(Context context, Handler handler, JSONObject text) {
        // Posts to UserService, unlike SetChallengeLike, which targets ChallengeService.
        String url = URL_PARENT + "/Challenge/UserService/SetUserLike";
        StringBuilder datas = new StringBuilder(text.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 隐私设置
     */
    public static void SetPrivacy(Context context, Handler handler, JSONObject text) {
        // Forwards the caller's object to UserService's SetPrivacy endpoint.
        String url = URL_PARENT + "/Challenge/UserService/SetPrivacy";
        StringBuilder datas = new StringBuilder(text.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 挑战邀请列表
     */
    public static void GetInvitationList(Context context, Handler handler, JSONObject text) {
        // Posts to ChallengeServiceT and is separate from GetWaitingInvitationList under
        // ChallengeService.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/GetInvitationList";
        StringBuilder datas = new StringBuilder(text.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 修改密码
     */
    public static void ChangePassword(Context context, Handler handler, JSONObject text) {
        // Any old and new password values must already be inside the caller's object; this method
        // adds nothing.
        String url = URL_PARENT + "/Challenge/UserService/ChangePassword";
        StringBuilder datas = new StringBuilder(text.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }


    /**
     * 任务列表获取
     */
    public static void GetMissionList(Context context, Handler handler, JSONObject text) {
        // GetMissionList and GetMissionKey below both use UserService and differ only in endpoint
        // name.
        String url = URL_PARENT + "/Challenge/UserService/GetMissionList";
        StringBuilder datas = new StringBuilder(text.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 任务Key获取
     */
    public static void GetMissionKey(Context context, Handler handler, JSONObject text) {
        String url = URL_PARENT + "/Challenge/UserService/GetMissionKey";
        StringBuilder datas = new StringBuilder(text.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * 更新push服务器上的个人数据
     */
    public static void SetUserPushInfo(Context context, Handler handler, JSONObject text) {
        // Posts under the /bca/External_Interface_Service root. The method name and the endpoint
        // SetJsonToSetMobileInfoData differ.
        String url = URL_PARENT + "/bca/External_Interface_Service/SetJsonToSetMobileInfoData";
        StringBuilder datas = new StringBuilder(text.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    //************************************** China Request Data Payload ******************************************//

    public static void sendAuthNumber(Context context, Handler handler, String telHp, String Type) {
        // From here on, each method builds its body from typed arguments with putOpt instead of
        // taking a JSONObject. A null argument therefore drops its key rather than sending JSON
        // null: ("123", null) sends only {"TelHp":"123"}.
        String url = URL_PARENT + "/Challenge/UserServiceT/SendAuthNumber";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("TelHp", telHp);
            joinJson.putOpt("Type", Type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }


    public static void checkAuthNumber(Context context, Handler handler, String telHp, String AuthNumber, String Type) {
        // Uses the same TelHp and Type keys as sendAuthNumber, plus AuthNumber. All three values
        // are Strings, so each is sent as a JSON string.
        String url = URL_PARENT + "/Challenge/UserServiceT/CheckAuthNumber";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("TelHp", telHp);
            joinJson.putOpt("AuthNumber", AuthNumber);
            joinJson.putOpt("Type", Type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void bravimexCHINA_ValidationMasterCode(Context context, Handler handler, String code) {
        // Posts under the /ACCL root, and the single key is the lowercase "code", unlike the
        // capitalised keys elsewhere. The server receives exactly this spelling.
        String url = URL_PARENT + "/ACCL/BravimexCHINA_Interface_ServiceT/BravimexCHINA_ValidationMasterCode";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }


    public static void getMyPhoto_CN(Context context, Handler handler, String ChallengeID ,String MemberUID ) {
        // Sends ChallengeID and MemberUID. If MemberUID is null it is omitted, and the body
        // carries only ChallengeID.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/GetMyPhoto_CN";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("ChallengeID", ChallengeID);
            joinJson.putOpt("MemberUID", MemberUID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void SetMyPhoto_CN(Context context, Handler handler, String ChallengeID ,String Type ,String Image ) {
        // All three values are Strings placed under ChallengeID, Type and Image. Whatever encoding
        // the Image string has is sent unchanged.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/SetMyPhoto_CN";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("ChallengeID", ChallengeID);
            joinJson.putOpt("Type", Type);
            joinJson.putOpt("Image", Image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void getAttendanceInfo_CN(Context context, Handler handler, String challengeId, String date, String selectedMemberUID) {
        // The parameter selectedMemberUID is sent under the key MemberUID, and challengeId under
        // ChallengeID.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/GetAttendanceInfo_CN";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("ChallengeID", challengeId);
            joinJson.putOpt("Date", date);
            joinJson.putOpt("MemberUID", selectedMemberUID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }


    public static void trainerJoinChallenge(Context context, Handler handler, String ChallengeID, String TeamID, String JoinKind) {
        // Sends ChallengeID, TeamID and JoinKind to TrainerJoinChallenge; each key is left out
        // when its argument is null.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/TrainerJoinChallenge";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("ChallengeID", ChallengeID);
            joinJson.putOpt("TeamID", TeamID);
            joinJson.putOpt("JoinKind", JoinKind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    /**
     * pageNo is an int, so putOpt receives an autoboxed Integer that is never null. PageNo is
     * therefore always present and is written as a JSON number: 3 gives "PageNo":3.
     */
    public static void getContentsCenterList(Context context, Handler handler, String contentsType, int pageNo) {
        String url = URL_PARENT + "/Challenge/MainServiceT/GetContentsCenterList";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("ContentsType", contentsType);
            // Contrast getCityChallengeList and getTeamChallengeList, which take the page as a
            // String, so "3" goes out as "PageNo":"3".
            joinJson.putOpt("PageNo", pageNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }



    public static void checkAuthNumberWithToken(Context context, Handler handler, String telHp, String AuthNumber, String Type) {
        // Same three keys as checkAuthNumber, sent to a separate CheckAuthNumberWithToken
        // endpoint.
        String url = URL_PARENT + "/Challenge/UserServiceT/CheckAuthNumberWithToken";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("TelHp", telHp);
            joinJson.putOpt("AuthNumber", AuthNumber);
            joinJson.putOpt("Type", Type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void setMyPhotoInBody_CN(Context context, Handler handler, String challengeId, String type, String wt, String pbf) {
        // WT and PBF are Strings, so readings go out as JSON strings such as "WT":"70.5", not
        // numbers. A null reading drops its key.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/SetMyPhotoInBody_CN";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("ChallengeID", challengeId);
            joinJson.putOpt("Type", type);
            joinJson.putOpt("WT", wt);
            joinJson.putOpt("PBF", pbf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }
    public static void getAttendanceHistory_CN(Context context, Handler handler, String ChallengeID, String MemberUID) {
        // Sends ChallengeID and MemberUID, the same key pair as getMyPhoto_CN, but to
        // GetAttendanceHistory_CN.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/GetAttendanceHistory_CN";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("ChallengeID", ChallengeID);
            joinJson.putOpt("MemberUID", MemberUID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void checkAttendanceEditable(Context context, Handler handler, String Date) {
        // Sends only a Date string. Its format is whatever the caller passes, since no parsing
        // happens here.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/CheckAttendanceEditable";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("Date", Date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void getChallengeHistoryData(Context context, Handler handler) {
        // The body is fixed and takes nothing from the caller beyond context and handler, so
        // repeated calls send identical requests. The path segment starts in lowercase, unlike the
        // other endpoints.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/getChallengeHistoryData";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("UID", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }


    //获取挑战标准值
    public static void getCriteriaValue(Context context, Handler handler, String teamID, String challengeID) {
        // Sends TeamID and ChallengeID. setCriteriaValue below reuses both keys and adds the two
        // values.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/GetCriteriaValue";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("TeamID", teamID);
            joinJson.putOpt("ChallengeID", challengeID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void setCriteriaValue(Context context, Handler handler, String teamID, String challengeID, String startValue, String currentValue) {
        // StartValue and CurrentValue are Strings, so numeric criteria travel as JSON strings;
        // either one is left out if null.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/SetCriteriaValue";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("TeamID", teamID);
            joinJson.putOpt("ChallengeID", challengeID);
            joinJson.putOpt("StartValue", startValue);
            joinJson.putOpt("CurrentValue", currentValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void getCityChallengeList(Context context, Handler handler, String pageNo, String keyword) {
        // PageNo and Keyword are both Strings. A null keyword omits the Keyword key rather than
        // sending an empty search term.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/GetCityChallengeList";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("PageNo", pageNo);
            joinJson.putOpt("Keyword", keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void setCityAccessCodeValidation(Context context, Handler handler, String cityGroup, String accessCode) {
        // setCityAccessCodeValidation and setTeamAccessCodeValidation below send the same two keys
        // and differ only in endpoint. The team variant's cityGroup argument is still sent under
        // CityGroup.
        String url = URL_PARENT + "/Challenge/MainServiceT/SetCityAccessCodeValidation";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("CityGroup", cityGroup);
            joinJson.putOpt("AccessCode", accessCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void setTeamAccessCodeValidation(Context context, Handler handler, String cityGroup, String accessCode) {
        String url = URL_PARENT + "/Challenge/MainServiceT/SetTeamAccessCodeValidation";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("CityGroup", cityGroup);
            joinJson.putOpt("AccessCode", accessCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }


    public static void getBodyPhotoDiary(Context context, Handler handler, String uid) {
        // getBodyPhotoDiary, setBodyPhotoDiary and deleteBodyPhotoDiary below share UserServiceT
        // and the UID key.
        String url = URL_PARENT + "/Challenge/UserServiceT/GetBodyPhotoDiary";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("UID", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void setBodyPhotoDiary(Context context, Handler handler, String uid, String index, String image) {
        // Index is a String, so it is sent as a JSON string; Image follows it unchanged.
        String url = URL_PARENT + "/Challenge/UserServiceT/SetBodyPhotoDiary";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("UID", uid);
            joinJson.putOpt("Index", index);
            joinJson.putOpt("Image", image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void deleteBodyPhotoDiary(Context context, Handler handler, String uid, String index) {
        // Sends the same UID and Index keys as setBodyPhotoDiary, without Image.
        String url = URL_PARENT + "/Challenge/UserServiceT/DeleteBodyPhotoDiary";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("UID", uid);
            joinJson.putOpt("Index", index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }


    public static void getMyMemberList(Context context, Handler handler, String pageNumber) {
        // The page number arrives as a String and is sent as "PageNo":"<value>", not as a number.
        String url = URL_PARENT + "/Challenge/UserServiceT/GetMyMemberList";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("PageNo", pageNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void setMyMemberInfo(Context context, Handler handler, String uid, String type, String name, String gender, String age, String height, String note, String image, String profileImage) {
        // The nine String arguments map by position to UID, Type, Name, Gender, Age, Height, Note,
        // Image and ProfileImage. Age and Height go out as strings, and a null argument is simply
        // absent from the body.
        String url = URL_PARENT + "/Challenge/UserServiceT/SetMyMemberInfo";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("UID", uid);
            joinJson.putOpt("Type", type);
            joinJson.putOpt("Name", name);
            joinJson.putOpt("Gender", gender);
            joinJson.putOpt("Age", age);
            joinJson.putOpt("Height", height);
            joinJson.putOpt("Note", note);
            joinJson.putOpt("Image", image);
            joinJson.putOpt("ProfileImage", profileImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void deleteMyMemberInfo(Context context, Handler handler, String UID) {
        // Sends only UID to DeleteMyMemberInfo; a null UID yields the body {}.
        String url = URL_PARENT + "/Challenge/UserServiceT/DeleteMyMemberInfo";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("UID", UID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }


    public static void getTeamChallengeList(Context context, Handler handler, String pageNumber) {
        // Same String PageNo body as getMyMemberList, posted to GetTeamChallengeList under
        // ChallengeServiceT.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/GetTeamChallengeList";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("PageNo", pageNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }


    public static void getRecommendedComment(Context context, Handler handler, String UID) {
        // getRecommendedComment and setRecommendedComment below post under the
        // /food/Food_Interface_ServiceT root, outside the /Challenge tree.
        String url = URL_PARENT + "/food/Food_Interface_ServiceT/GetRecommendedComment";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("UID", UID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void setRecommendedComment(Context context, Handler handler, String UID, String Comment) {
        // Sends UID and Comment; Comment is escaped by JSONObject when serialised, so free text
        // cannot break the body.
        String url = URL_PARENT + "/food/Food_Interface_ServiceT/SetRecommendedComment";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("UID", UID);
            joinJson.putOpt("Comment", Comment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void setUserAgree(Context context, Handler handler) {
        // Takes no arguments and sends PrivacyPolicyAgree as the JSON boolean true. No method here
        // sends false.
        String url = URL_PARENT + "/Challenge/UserServiceT/SetUserAgree";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("PrivacyPolicyAgree", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void getChallengeShareInfo(Context context, Handler handler, String TeamID) {
        // Sends only TeamID to GetChallengeShareInfo under ChallengeServiceT.
        String url = URL_PARENT + "/Challenge/ChallengeServiceT/GetChallengeShareInfo";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("TeamID", TeamID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }


    public static void getMyKeyCalenderDetail(Context context, Handler handler, String Date) {
        // Sends a single Date key to the calendar-detail endpoint; the two getMyKeyCalender
        // overloads below post to a different path.
        String url = URL_PARENT + "/Challenge/UserServiceT/GetMyKeyCalenderDetail";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("Date", Date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void getMyKeyCalender(Context context, Handler handler, String Year, String Month) {
        // This overload sends Year and Month to GetMyKeyCalender. Because putOpt skips null,
        // passing a null Month sends the same body as the Year-only overload below.
        String url = URL_PARENT + "/Challenge/UserServiceT/GetMyKeyCalender";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("Year", Year);
            joinJson.putOpt("Month", Month);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }

    public static void getMyKeyCalender(Context context, Handler handler, String Year) {
        // The Year-only overload posts to the same endpoint as the Year-and-Month form, so the
        // only difference the server sees is the absent Month key.
        String url = URL_PARENT + "/Challenge/UserServiceT/GetMyKeyCalender";
        JSONObject joinJson = new JSONObject();
        try {
            joinJson.putOpt("Year", Year);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder datas = new StringBuilder(joinJson.toString());
        new ClsServerRequest().byPost(context, handler, url, datas).start();
    }
}
