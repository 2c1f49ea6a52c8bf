package com.fenritor.pca.datamodel.chat;

import android.graphics.Bitmap;

import com.fenritor.pca.cache2.Cache2;
import com.fenritor.pca.datamodel.util.RequestMaker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Obiekt wrapa na tablice info o mediach uzytkownika
 */
public class Gallery extends BaseClass {

	//Max ilosc items w galerii
	public static final long MAX_ITEMS = 500;

	/**
	 * Stays null until setGallery. Once set, it is kept sorted by descending media id.
	 */
	private Media[] gallery = null;
	private String userId = "";

	private long maxId = 0;

	private long totalMediaCount = 0;
	
	/**
	 * konstruktor pusty
	 */
	public Gallery() {
	}

	/**
	 * Prosty konstruktor inicjalizuje UserId oraz lifetime i maxLifeTime na ponizsza wartosc
	 *
	 * @param _userId Identyfikator uzytkownika
	 */
	public Gallery(String _userId) {
		// lifeTime and maxLifeTime are equal, so entries cannot be kept beyond the basic lifetime.
		super();
		lifeTime = 600000;
		maxLifeTime = lifeTime;
		userId = _userId;
	}

	/**
	 * Usuwa wpis zdjecia po id zdj
	 *
	 * @param pPicId ID zdj
	 */
	public void removePic(String pPicId) {
		// Long.parseLong throws NumberFormatException for a non-numeric id.
		if (pPicId != null && !"".equals(pPicId) && gallery != null && gallery.length > 0) {
			long picLongId = Long.parseLong(pPicId);
			// The copy is always one element shorter. k stops writing once it is full.
			Media[] temp = new Media[gallery.length - 1];
			int k = 0;
			boolean found = false;
			for (int i = 0; i < gallery.length; i++) { 
				if (gallery[i] != null && picLongId == gallery[i].getMediaId()) {
					found = true;
				} else if (k < gallery.length - 1) {
					temp[k++] = gallery[i];
				}
			}
			if (found) {
				gallery = temp;
			}
		}
	}

	/**
	 * Wstawia tablice rekordow; jesli galeria juz istnieje, laczy obie
	 * bez duplikatow i sortuje malejaco po media id
	 *
	 * @param _gallery Obiekt tablicy elementow galerii
	 */
	public void setGallery(Media[] _gallery) {
		refreshValidTill();
		// A null argument empties the gallery and leaves maxId unchanged.
		if (_gallery == null) {
			this.gallery = new Media[0];
		} else {
			// The first set only sorts. Later sets merge with what is already stored.
			if (this.gallery == null) {
				this.gallery = _gallery;
				sort();
			} else {
				synchronizeGallery(_gallery);
			}
			updateMaxId();
		}
	}

	/**
	 * Sortuje galerie malejaco po media id
	 */
	private void sort() {
		//robimy mape kojarzaca media id z elementem galerii
		//tworzymy liste samych long reprezentujacych id
		//sortujemy te liste i odwracamy jej kolejnosc
		//pobieramy z mapy elementy w kolejnosci listy
		
		HashMap<Long, Media> temp = new HashMap<Long, Media>();
		// For example, ids 3, 9, 5 come out as 9, 5, 3.
		List<Long> mediaIds = new ArrayList<Long>();
		for (int i = 0; i < gallery.length; i++) {
			Long mediaId = new Long(gallery[i].getMediaId());
			temp.put(mediaId, gallery[i]);
			mediaIds.add(mediaId);
		}
		Collections.sort(mediaIds);
		Collections.reverse(mediaIds);
		Media[] tempMediaArray = new Media[mediaIds.size()];
		int i = 0;
		for (Long media : mediaIds) {
			tempMediaArray[i++] = temp.get(media);
		}
		gallery = tempMediaArray;
	}

	/**
	 * Laczy przez mape galerie aktualnie przechowywana z przekazana,
	 * usuwa duplikaty i sortuje wynik.
	 *
	 * @param _gallery nowe elementy galerii
	 */
	private void synchronizeGallery(Media[] _gallery) {
		//mapa id -> media; przekazana galeria nadpisuje elementy o tym samym id
		//lista id bez duplikatow wyznacza kolejnosc przed sortowaniem
		HashMap<Long, Media> temp = new HashMap<Long, Media>();
		List<Long> mediaIds = new ArrayList<Long>();
		for (int i = 0; i < gallery.length; i++) {
			Long mediaId = new Long(gallery[i].getMediaId());
			temp.put(mediaId, gallery[i]);
			if (!mediaIds.contains(mediaId)) {
				mediaIds.add(mediaId);
			}
			
		}
		// An incoming item replaces a stored one with the same id but keeps a single slot in
		// mediaIds.
		for (int i = 0; i < _gallery.length; i++) {
			Long mediaId = new Long(_gallery[i].getMediaId()); 
			temp.put(_gallery[i].getMediaId(), _gallery[i]);
			if (!mediaIds.contains(mediaId)) {
				mediaIds.add(mediaId);
			}
			
		}
		
		Media[] tempMediaArray = new Media[mediaIds.size()];
		int index = 0;
		for (Long media : mediaIds) {
			tempMediaArray[index++] = temp.get(media);
		}
		gallery = tempMediaArray;
		// Merge order does not matter, because the result is re-sorted.
		sort();
	}

	/**
	 * Aktualizuje pole maxId
	 * przechodzi przez wszystkie elementy
	 */
	private void updateMaxId() {
		for (int i = 0; i < gallery.length; i++) {
			long mediaId = gallery[i].getMediaId();
			if (this.maxId < mediaId) {
				this.maxId = mediaId; 
			}
		}
	}

	/**
	 * Zwraca tablice elementow galerii
	 *
	 * @return Obiekt tablicy rekordow
	 */
	public Media[] getGallery() {
		checkDataIsActual();
		return gallery;
	}

	/**
	 * Zwraca bitmape z cache
	 *
	 * @param filename identyfikator obrazka
	 * @return Bitmap obrazek
	 */
	public static Bitmap getImageByPath(String filename, int proportion) {
		return Cache2.get(filename, proportion);
	}

	public int getGalleryLength() {
		int result = 0;
		if (gallery != null) {
			result = gallery.length;
		}
		return result;
	}
	
	/**
	 * Zostawia tylko ciag zmoderowanych elementow z konca galerii
	 */
	public void clearTail() {
		if (gallery != null) {
			int approvedCount = 0;
			for (int i = 0; i < gallery.length; i++) {
				if (gallery[gallery.length - i - 1].isModerated()) {
					approvedCount++;
				} else {
					break;
				}
			}
			// When every item is moderated, the same array is kept without copying.
			if (approvedCount != gallery.length) {
				Media[] oldGallery = gallery;
				gallery = new Media[approvedCount];
				System.arraycopy(oldGallery, oldGallery.length - approvedCount, gallery, 0, approvedCount);
			}
		}
		
	}
	

	/**
	 * Wysy\u0142a request o galerie uzytkownika
	 */
	@Override
	public void sendServerRequest() {
		// Sends the current item count, which is 0 when the gallery is still null.
		RequestMaker.getInstance().gallery(userId, getGalleryLength());
	}

	public long getMaxId() {
		return maxId;
	}

	public long getTotalMediaCount() {
		return totalMediaCount;
	}

	public void setTotalMediaCount(long totalMediaCount) {
		this.totalMediaCount = totalMediaCount;
	}
	
}
