package com.example.littleGame;

/**
 * PermissionActivity in landscape (set in the manifest).
 */
public class PermissionActivityLand extends PermissionActivity {
}
