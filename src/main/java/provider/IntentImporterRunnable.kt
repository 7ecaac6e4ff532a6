package provider

typealias IntentImporterRunnable = app.provider.VaultImporter
