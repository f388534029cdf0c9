package kr.co.bribetra.jphoto.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Walks the views below a root; the processor says for each whether to go into its children.
 */
public class LayoutTraverser {
	public interface Processor {
		boolean process(View view);
	}

	private final Processor mProcessor;

	private LayoutTraverser(Processor processor) { mProcessor = processor; }

	public static LayoutTraverser build(Processor processor) { return new LayoutTraverser(processor); }

	public void traverse(View root) {
		if (!(root instanceof ViewGroup)) return;
		ViewGroup group = (ViewGroup) root;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (mProcessor.process(child)) traverse(child);
		}
	}
}
