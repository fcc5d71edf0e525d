package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A forum screen that the account page opens with ARG_MODULE_ID; titled in the manifest. */
public class ForumPeopleActivity extends AppCompatActivity {
}
