/*
 * An activity with no behavior beyond AppCompatActivity's defaults.
 */
package com.wellalor.Pereface.activities.main;

import androidx.appcompat.app.AppCompatActivity;

public class PetActivity extends AppCompatActivity {
}
