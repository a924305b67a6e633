/*
 * Stand-in for the embedded browser library (a commercial Chromium renderer that cannot be had here).
 * Engine.newInstance always throws, so callers fall back to their plain Swing HTML pane.
 */
package com.teamdev.jxbrowser.engine;

import java.nio.file.Path;

/** The settings an engine is started with. */
public final class EngineOptions {

	private final RenderingMode renderingMode;
	private final Path chromiumDir;
	private final String licenseKey;
	private final boolean gpuDisabled;

	private EngineOptions(Builder b) {
		renderingMode = b.renderingMode;
		chromiumDir = b.chromiumDir;
		licenseKey = b.licenseKey;
		gpuDisabled = b.gpuDisabled;
	}

	public static Builder newBuilder(RenderingMode mode) {
		return new Builder(mode);
	}

	public RenderingMode renderingMode() {
		return renderingMode;
	}

	public Path chromiumDir() {
		return chromiumDir;
	}

	public String licenseKey() {
		return licenseKey;
	}

	public boolean gpuDisabled() {
		return gpuDisabled;
	}

	/** Collects the options. */
	public static final class Builder {
		private final RenderingMode renderingMode;
		private Path chromiumDir;
		private String licenseKey;
		private boolean gpuDisabled;

		private Builder(RenderingMode mode) {
			renderingMode = mode;
		}

		public Builder chromiumDir(Path dir) {
			chromiumDir = dir;
			return this;
		}

		public Builder licenseKey(String key) {
			licenseKey = key;
			return this;
		}

		public Builder disableGpu() {
			gpuDisabled = true;
			return this;
		}

		public EngineOptions build() {
			return new EngineOptions(this);
		}
	}
}
