package com.dravelin.CTID.facelivedetection.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** A Handler that holds its owner weakly and hands it each message while it lives. */
public abstract class WeakReferenceHandler<T> extends Handler {
	private final WeakReference<T> reference;

	public WeakReferenceHandler(Looper looper, T reference) {
		super(looper);
		this.reference = new WeakReference<>(reference);
	}

	@Override
	public void handleMessage(Message msg) {
		T owner = reference.get();
		if (owner != null) {
			handleMessage(owner, msg);
		}
	}

	protected abstract void handleMessage(T reference, Message msg);
}
