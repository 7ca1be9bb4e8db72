package com.torvono.earlylearningacademy.teacherHome;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.gui.RoundedNetworkImageView;
import com.torvono.earlylearningacademy.login.UserDTO;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.popups.PopupPassword;
import com.torvono.earlylearningacademy.studentHome.StudentHomeActivity;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The ClassroomLoginFragment is used to display all UserDTO profiles for all teachers and students tied to the user account.
 * The current user is shown with an orange frame and the other users with a green frame.
 * This will allow the account to switch to any teacher profile either directly or after a password authentication.
 * The students will also be displayed in the classroom grid depending on the classroom selected from the spinner.
 * Clicking on a student account switches to the student profile, asking for the password first when required.
 *
 */
public class ClassroomLoginFragment extends GenericFragment {
    private static final String TAG = ClassroomLoginFragment.class.getName();

    /**
     * Map of all students under a classroom.
     */
    private Map<String, List<String>> mClassroomStudents;
    /**
     * Map of all users under a given user account
     */
    private Map<String, UserDTO> mUsers;
    /**
     * Button to take activity to the teacher's home screen
     */
    private Button mTeacherHomeButton;
    /**
     * Button to handle the logout action
     */
    private Button mTeacherLogoutButton;
    /**
     * Container holding teacher user views
     */
    private LinearLayout mTeachersContainer;
    /**
     * GridView to hold student user views and it is dynamically updated based on the selection of the user's classrooms
     */
    private GridView mStudentContainer;
    /**
     * Spinner that holds the classroom names under a given account
     */
    private Spinner mClassroomNamesSpinner;
    private int mUserSwitchAttempt = 0;
    /**
     * List of all student user account ids
     */
    private final LinkedList<String> mAllStudents = new LinkedList<>();
    /**
     * Adapter class which handles the population of the gridview
     */
    private StudentGridAdapter mStudentContainerAdapter;
    /**
     * Boolean used to ensure that click events are not processed while a user switch is in progress
     */
    private boolean isActionInProgress;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //no implementation needed
    }

    @Override
    public void onResume() {
        super.onResume();
        final GenericShellActivity activity = (GenericShellActivity) getActivity();
        //Since the user profiles are handled on this screen the change user should be disabled.
        activity.getNavigation().setChangeUserClickListener(null);
        final String masterAccountId = SessionController.getInstance().getMasterAccountUser().userId;
        //if the current user is the master account
        if (SessionController.getInstance().getCurrentUser().userId.equals(masterAccountId)) {
            //no need to call switch user call, display the classroom list
            init();
        } else {
            //The current user needs to be switched to the master user before proceeding
            activity.showLoadingScreen();
            SessionController.getInstance().switchToTeacher(masterAccountId,
                    new SessionController.Listener() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    activity.hideLoadingScreen();
                    init();
                }

                @Override
                public void onFailure(GenericFailureDTO failureDTO) {
                    // The profiles are shown as they stand, with the current user still current.
                    activity.hideLoadingScreen();
                    init();
                }

                @Override
                public void onError(Exception error) {
                    // The error is reported as before, and the profiles are shown as on a failure.
                    super.onError(error);
                    activity.hideLoadingScreen();
                    init();
                }
            });
        }
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics();
        final Event event = new Event("native member::native teacher::native teacher home::native teacher main");
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.classroom_login_fragment, container, false);
        mTeachersContainer = (LinearLayout) fragmentView.findViewById(R.id.teacher_switch_user_teachers);
        mStudentContainer = (GridView) fragmentView.findViewById(R.id.teacher_switch_user_students);
        mClassroomNamesSpinner = (Spinner) fragmentView.findViewById(R.id.classroom_spinner);
        mTeacherLogoutButton = (Button) fragmentView.findViewById(R.id.teacher_logout);
        mTeacherHomeButton = (Button) fragmentView.findViewById(R.id.teacher_home);

            mTeacherLogoutButton.setOnClickListener( new View.OnClickListener() {
                /**
                 * The action to be performed on the logout click action.  The password
                 * popup is automatically presented onn this action.
                 * @param v The view to listen on
                 */
                @Override
                public void onClick(View v) {
                    PopupPassword popupPassword = PopupPassword.newInstance();
                    popupPassword.setPopupPasswordListener(new PopupPassword.PopupPasswordListener() {
                        @Override
                        public void onPasswordValid() {
                            SessionController.getInstance().logout(new SessionController.Listener(){
                                @Override
                                public void onSuccess(String response) {
                                    //The logout should be successfully and the user can be brought back
                                    //to the non-member screen.
                                    NavigationHelper.launchNonMember(getActivity());
                                }
                            });
                        }
                    });

                    popupPassword.show(getActivity().getSupportFragmentManager(), null);
                }
            });
            mTeacherHomeButton.setOnClickListener(new View.OnClickListener() {
                /**
                 * The action to be performed on the teacher home click action.  The password
                 * popup is automatically presented onn this action.
                 * @param v The view to listen on
                 */
                @Override
                public void onClick(View v) {
                    PopupPassword popupPassword = PopupPassword.newInstance();
                    popupPassword.setPopupPasswordListener(new PopupPassword.PopupPasswordListener() {
                        @Override
                        public void onPasswordValid() {
                            //The password is valid, bring the user to the teacher home
                            GenericShellActivity myActivity = (GenericShellActivity) getActivity();
                            myActivity.fragReplaceContentFragmentWithBackStack(new TeacherHomeFragment());
                        }
                    });

                    popupPassword.show(getActivity().getSupportFragmentManager(), null);
                }
            });

        mStudentContainerAdapter = new StudentGridAdapter();
        mStudentContainer.setAdapter(mStudentContainerAdapter);
        return fragmentView;
    }

    /**
     * Method that sets up the views asthe information is ready with add student and teacher view list.
     */
    private void init() {
        //Clear the existing teacher views and the cached student list.
        mTeachersContainer.removeAllViews();
        mAllStudents.clear();
        //Use the cached session data
        mUsers = SessionController.getInstance().getUsers();
        mClassroomStudents = SessionController.getInstance().getClassroomStudents();

        //Iterate over all existing users, if the user is a teacher, construct the views and
        //add to the teachers container, update the mAllStudents if the user is a student
        updateTeacherContainer();

        final Map<String, String> classroomInfos = SessionController.getInstance().getClassroomInfo();
        ArrayList<String> schoolIds = new ArrayList<>(Arrays.asList(classroomInfos.keySet().toArray(new String[classroomInfos.size()])));
        ArrayList<String> schoolNames = new ArrayList<>(Arrays.asList(classroomInfos.values().toArray(new String[classroomInfos.size()])));

        //The first item in this will be "All" with all the students included
        schoolIds.add(0, "0");
        schoolNames.add(0, getResources().getString(R.string.all));

        final BaseAdapter schoolNameAdapter = new BaseAdapter(){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout spinnerWrapper = (FrameLayout) convertView;
                TextView label;

                //If the view has not already been inflated
                if(spinnerWrapper == null) {
                    //inflate and find the TextView
                    spinnerWrapper = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.teacher_classroom_spinner_item, parent, false);
                }
                label = (TextView) spinnerWrapper.findViewById(R.id.classroom_spinner_label);
                label.setTag(schoolIds.get(position));
                label.setText(schoolNames.get(position));

                return spinnerWrapper;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return schoolIds.get(position);
            }

            @Override
            public int getCount() {
                return schoolNames.size();
            }
        };
        mClassroomNamesSpinner.setAdapter(schoolNameAdapter);
        mClassroomNamesSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //The item at the position is the selected classroom id, used to fetch the students of that classroom from the mClassroomStudents map
                final String classroomId = (String) mClassroomNamesSpinner.getItemAtPosition(position);
                updateClassroomGrid(classroomId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //No implementation needed
            }
        });
        //Update the students shown in the gridview
        updateClassroomGrid((String) mClassroomNamesSpinner.getSelectedItem());
        isActionInProgress = false;
    }

    /**
     * Method constructs the view for teachers and add it to the appropriate container.  The student ids are populated in
     * a separate list and will be used later to construct the gridview
     */
    private void updateTeacherContainer() {
        for (UserDTO userDTO : mUsers.values()) {
            if (userDTO.type.equals("teacher")) {
                mTeachersContainer.addView(constructUserInfoContainer(userDTO, null));
            } else {
                mAllStudents.add(userDTO.userId);
            }
        }
    }

    /**
     * The method updates the gridview with the students of the selected classroom id ("0" for all students).
     *
     * @param selectedClassroomId the selected classroom id
     */
    private void updateClassroomGrid(String selectedClassroomId) {
        if (selectedClassroomId.equals("0")) {
            //all students under all classrooms is selected
            mStudentContainerAdapter.clearAllStudents();
            mStudentContainerAdapter.addAllStudents(mAllStudents);
        } else {
            mStudentContainerAdapter.clearAllStudents();
            mStudentContainerAdapter.addAllStudents(mClassroomStudents.get(selectedClassroomId));
        }
        mStudentContainerAdapter.notifyDataSetChanged();
    }

    /**
     * The method constructs the view containing the user information.  The viewContainer can be null, so a new one gets
     * inflated, however the policy is to reuse the viewContainer to ensure that multiple object of the same view isn't created.
     * @param userDTO user to construct
     * @param viewContainer a container to reuse
     * @return view the newly constructed view
     */
    private View constructUserInfoContainer(UserDTO userDTO, LinearLayout viewContainer) {
        LinearLayout userInfoContainer;
        if (viewContainer == null) {
            userInfoContainer = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.teacher_switch_user_avatar, null);
        }
        else {
            userInfoContainer = viewContainer;
        }

        if (userDTO != null) {
            TextView userInfo =  (TextView) userInfoContainer.findViewById(R.id.userInfo);
            userInfoContainer.setTag(userDTO.userId);
            userInfo.setText(userDTO.firstName);
            ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
            RoundedNetworkImageView attachedImageView = (RoundedNetworkImageView) userInfoContainer.findViewById(R.id.userAvatar);
            if (userDTO.type.equals("teacher")) {
                attachedImageView.setCornerRadius(getResources().getDimension(R.dimen.user_frame_corner_radius));
                attachedImageView.setFrameStroke(getResources().getDimension(R.dimen.user_frame_stroke));
                if (SessionController.getInstance().getCurrentUser().equals(userDTO)) {
                    attachedImageView.setColor(getResources().getColor(R.color.user_orange));
                }
                else {
                    attachedImageView.setColor(getResources().getColor(R.color.user_green));
                    //add this for teacher switch user
                    userInfoContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onTeacherSelected(v);
                        }
                    });
                }
            }
            else {
                attachedImageView.setCornerRadius(getResources().getDimension(R.dimen.user_frame_corner_radius));
                attachedImageView.setFrameStroke(getResources().getDimension(R.dimen.user_frame_stroke));
                attachedImageView.setColor(getResources().getColor(R.color.user_green));
                userInfoContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onStudentSelected(v);
                    }
                });
            }
            attachedImageView.setDefaultImageResId(R.drawable.no_user);
            attachedImageView.setImageUrl(userDTO.avatarUrl, imageLoader);
            attachedImageView.setTag(userDTO.userId);
        }
        return userInfoContainer;
    }

    /**
     * The action to be performed on the teacher selected click action.  The profile is switched
     * directly when isPasswordSet() is true, otherwise the password popup is presented first.
     * The flag for action in progress is checked to avoid double view click action.
     * @param view The view to listen on
     */
    private void onTeacherSelected(View view) {
        if (!isActionInProgress) {
            isActionInProgress = true;
            final String userId = (String) view.getTag();
            if (SessionController.getInstance().isPasswordSet()) {
                switchToTeacher(userId);
                return;
            }
            switchUserWithPassword(userId, true);
        }
    }

    /**
     * The action to be performed on the student selected click action.  The profile is switched
     * directly when isPasswordSet() is true, otherwise the password popup is presented first.
     * The flag for action in progress is checked to avoid double view click action.
     * @param view The view to listen on
     */
    private void onStudentSelected(View view) {
        if (!isActionInProgress) {
            isActionInProgress = true;
            final String userId = (String) view.getTag();
            if (SessionController.getInstance().isPasswordSet()) {
                switchToStudent(userId);
                return;
            }
            switchUserWithPassword(userId, false);
        }
    }

    /**
     * Method handles switching of user with password authentication.
     * @param userId the user profile to switch to
     * @param isTeacher a boolean to store if the selected user is a teacher
     */
    private void switchUserWithPassword(final String userId, final boolean isTeacher) {
        PopupPassword popupPassword = PopupPassword.newInstance();
        popupPassword.setPopupPasswordListener(new PopupPassword.PopupPasswordListener() {
            @Override
            public void onPasswordValid() {
                isActionInProgress = true;
                if (isTeacher) {
                    switchToTeacher(userId);
                }
                else {
                    switchToStudent(userId);
                }
            }
        });

        popupPassword.show(getActivity().getSupportFragmentManager(), null);
        // The popup takes the taps while it shows. Cancelled or dismissed, it leaves the profiles
        // tappable again; a valid password sets the flag again for the switch.
        isActionInProgress = false;
    }

    /**
     * Call to the switch to teacher api to switch profile to the selected teacher.
     * @param userId user profile to switch to
     */
    private void switchToTeacher(String userId) {
        SessionController.getInstance().switchToTeacher(userId, new SessionController.Listener(){
            @Override
            public void onSuccess(String response) {
                init();
            }

            @Override
            public void onFailure(GenericFailureDTO failureDTO) {
                isActionInProgress = false;
                CalleRelApplication.handleException(failureDTO.message, false);
            }
        });
    }

    /**
     * Call to the switch to student api to switch profile to the selected student.
     * @param userId user profile to switch to
     */
    private void switchToStudent(String userId) {
        SessionController.getInstance().switchToUser(userId, new SessionController.Listener(){
            @Override
            public void onSuccess(String response) {
                final Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(getActivity(), StudentHomeActivity.class);
                getActivity().startActivity(intent);
            }

            @Override
            public void onFailure(GenericFailureDTO failureDTO) {
                isActionInProgress = false;
                CalleRelApplication.handleException(failureDTO.message, false);
            }
        });
    }

    /**
     * Adapter class that handles the construction of the student gridview.
     */
    private class StudentGridAdapter extends BaseAdapter {

        private final LinkedList<String> mSelectedClassroomStudents = new LinkedList<String>();

        @Override
        public int getCount() {
            return mSelectedClassroomStudents.size();
        }

        @Override
        public Object getItem(int index) {
            return mSelectedClassroomStudents.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public LinearLayout getView(int position, View convertView, ViewGroup parent) {
            final UserDTO userDTO = mUsers.get(getItem(position));
            LinearLayout userContainer = (LinearLayout) convertView;
            userContainer = (LinearLayout) constructUserInfoContainer(userDTO, userContainer);
            return userContainer;
        }

        public void addAllStudents(Collection<String> studentIds) {
            mSelectedClassroomStudents.addAll(studentIds);
        }

        public void clearAllStudents() {
            mSelectedClassroomStudents.clear();
        }
    }


}
