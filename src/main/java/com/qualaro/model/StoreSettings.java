package com.qualaro.model;

/** The store's variant and quantity rules as the product page reads them: AppConfig's own settings, under this name. */
public class StoreSettings extends AppConfig {
}
